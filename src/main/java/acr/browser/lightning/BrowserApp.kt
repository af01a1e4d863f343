/*
 * Sets up the process before any activity starts: builds Prefs, creates the Dagger component and
 * injects this app, then keeps both in static fields for later lookups.
 */
package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import android.app.Application
import com.pixplicity.easyprefs.library.Prefs
import javax.inject.Inject

/**
 * Builds the app component and initialises Prefs before any activity starts.
 */
class BrowserApp : Application() {

    @Inject
    lateinit var userPreferences: UserPreferences

    override fun onCreate() {
        super.onCreate()
        // Prefs must be built before anything reads it, including userPreferences.sslProxyEnabled.
        Prefs.Builder().setContext(this).build()
        appComponent = DaggerAppComponent.create()
        appComponent.inject(this)
        instance = this
    }

    companion object {
        private lateinit var appComponent: AppComponent
        private lateinit var instance: BrowserApp

        fun getAppComponent(): AppComponent = appComponent

        fun isProxySslSupported(): Boolean = instance.userPreferences.sslProxyEnabled
    }
}
