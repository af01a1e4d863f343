package acr.browser.lightning.preference

import com.pixplicity.easyprefs.library.Prefs
import javax.inject.Inject

class UserPreferences @Inject constructor() {

    /** Whether the splash fetches the SSL proxy list rather than the HTTP one. */
    val sslProxyEnabled: Boolean
        get() = Prefs.getBoolean(SSL_PROXY, true)

    companion object {
        const val SSL_PROXY = "ssl_proxy_enabled"
    }
}
