package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.pixplicity.easyprefs.library.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.JsonServer
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Both fields are per instance, and JUnit builds a new instance for each test, so every test
     * gets its own folder and server; port 0 lets the system pick a free port.
     */
    private val folder = Files.createTempDirectory("json")
    private val server = JsonServer.start(folder, 0)

    @Before
    fun setUp() {
        System.setProperty("splash.server", "http://127.0.0.1:${server.address.port}")
        System.setProperty("ump.consent", "obtained")
        // System properties last for the whole JVM, so any that an earlier test set are cleared
        // here; ump.consent=obtained above keeps the consent form from showing by default.
        listOf("ump.fail", "ump.privacy", "ads.fill", "ads.show").forEach { System.clearProperty(it) }
        serve("update.json", """[{"status_12":"0"}]""")
        serve("ssl.json", """[{"server":"s.example","port":"443","password":"p"}]""")
        serve("http.json", """[{"server":"h.example","port":"80","username":"u","password":"p"}]""")
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Overwrites any existing file, so a test can replace a default reply before it launches.
     */
    private fun serve(file: String, body: String) = Files.writeString(folder.resolve(file), body)

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** Runs the chain until the splash finishes, closing each stand-in form or ad on the way. */
    private fun runChain(splash: SplashActivity): Intent? {
        Start.drive {
            (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.takeIf { it.isShowing }
                ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            splash.isFinishing
        }
        return shadowOf(splash).nextStartedActivity
    }

    private fun assertOpensMain(splash: SplashActivity) =
        assertEquals(MainActivity::class.java.name, runChain(splash)?.component?.className)

    @Test
    fun consentInitializesAdsOnceAndRunsTheChainToMainActivity() {
        val splash = launch()
        assertEquals(splash.getString(R.string.splash_loading), splash.findViewById<android.widget.TextView>(R.id.textView1)!!.text)
        assertOpensMain(splash)
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size)
        // SSL_PROXY defaults to true, so the host comes from ssl.json.
        assertEquals("s.example", Prefs.getString("proxy_host", null))
        assertTrue(Prefs.getBoolean("proxy_is_ssl", false))
        assertTrue(ShadowLog.getLogsForTag("admob").any { it.msg == "dismiss" })
    }

    @Test
    fun consentFormOrErrorStillFinishesTheChain() {
        // Three launches: a required form that runChain agrees to, a failed update with stored
        // consent, then required consent while ump.fail is still true. Logs gather across all
        // three launches.
        System.setProperty("ump.consent", "required")
        assertOpensMain(launch())
        System.setProperty("ump.consent", "obtained")
        System.setProperty("ump.fail", "true")
        assertOpensMain(launch())
        System.setProperty("ump.consent", "required")
        assertOpensMain(launch())
        assertEquals(2, ShadowLog.getLogsForTag("MobileAds").size)
    }

    @Test
    fun updateDialogBlocksAndItsButtonsOpenTheLinkOrExit() {
        serve("update.json", """[{"status_12":"1","arka_12":"http://127.0.0.1/app"}]""")
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            val splash = launch()
            // The update dialog is an androidx AlertDialog, which runChain would not close, so the
            // wait checks for it directly.
            Start.drive { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(button).performClick()
            // Runs what the click posted before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(splash).nextStartedActivity
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Intent.ACTION_VIEW, next.action)
                assertEquals("http://127.0.0.1/app", next.dataString)
                assertFalse(splash.isFinishing)
            } else {
                assertNull(next)
                assertTrue(splash.isFinishing)
            }
            assertNull(Prefs.getString("proxy_host", null))
        }
    }

    @Test
    fun otherStatusOrMalformedUpdateGoesOnToTheHttpProxyList() {
        // Set before launch so that the splash uses the HTTP list.
        Prefs.putBoolean(UserPreferences.SSL_PROXY, false)
        serve("update.json", "not json")
        assertOpensMain(launch())
        assertEquals("h.example", Prefs.getString("proxy_host", null))
        assertEquals("u", Prefs.getString("proxy_username", null))
        assertFalse(Prefs.getBoolean("proxy_is_ssl", true))
    }

    @Test
    fun emptyListMissingFieldOrServerErrorGoesStraightToMainActivity() {
        serve("ssl.json", "[]")
        assertOpensMain(launch())
        Prefs.putBoolean(UserPreferences.SSL_PROXY, false)
        // This entry has no username field.
        serve("http.json", """[{"server":"h.example","port":"80","password":"p"}]""")
        assertOpensMain(launch())
        assertNotNull(ShadowToast.getTextOfLatestToast())
        // With the file gone, the server answers 404.
        Files.delete(folder.resolve("http.json"))
        assertOpensMain(launch())
        assertTrue(ShadowLog.getLogsForTag("admob").isEmpty())
    }

    @Test
    fun noFillOrAFailedShowOpensMainActivityUnlessFinishing() {
        System.setProperty("ads.fill", "false")
        val splash = launch()
        // Waits only for the first admob log line. At that point no activity has started yet, and
        // runChain then carries the chain on to MainActivity.
        Start.drive { ShadowLog.getLogsForTag("admob").isNotEmpty() }
        assertNull(shadowOf(splash).nextStartedActivity)
        assertOpensMain(splash)
        val finishing = launch()
        finishing.finish()
        // Runs mRunnable by hand on a splash that is already finishing.
        finishing.mRunnable.run()
        assertNull(shadowOf(finishing).nextStartedActivity)
        System.setProperty("ads.fill", "true")
        System.setProperty("ads.show", "false")
        assertOpensMain(launch())
    }

    @Test
    fun privacyOptionsAreReportedAndTheirFormCallsBack() {
        val splash = launch()
        val manager = GoogleMobileAdsConsentManager.getInstance(splash)
        assertFalse(manager.isPrivacyOptionsRequired)
        System.setProperty("ump.privacy", "required")
        assertTrue(manager.isPrivacyOptionsRequired)
        var dismissed = false
        manager.showPrivacyOptionsForm(splash) { dismissed = it == null }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
    }
}
