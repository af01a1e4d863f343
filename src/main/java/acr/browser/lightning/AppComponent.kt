/*
 * Dagger singleton component that fills the @Inject fields of BrowserApp and SplashActivity.
 */
package acr.browser.lightning

import dagger.Component
import javax.inject.Singleton

@Singleton
@Component
interface AppComponent {

    fun inject(app: BrowserApp)

    fun inject(activity: SplashActivity)
}
