package acr.browser.lightning.utils

/** A proxy server that the splash may select. */
class Server
