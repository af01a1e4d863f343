package acr.browser.lightning

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.JsonServer
import java.nio.file.Path
import java.time.Duration

/**
 * The start: plays the host and the user for the app under Robolectric. Serves the folder in
 * -Dstart.folder (stubs/json unless set) with the stand-in server, launches SplashActivity in the
 * real BrowserApp, lets time pass and prints what it sees; the app's own log lines show too.
 * -Dpress=Update or -Dpress=Exit picks a button of the update dialog; other dialogs (consent form,
 * ad) are closed with their one button. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val server = JsonServer.start(Path.of(System.getProperty("start.folder", "stubs/json")), 0)
        System.setProperty("splash.server", "http://127.0.0.1:${server.address.port}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("splash shows: ${splash.findViewById<TextView>(R.id.textView1)!!.text}")
        var seen: Dialog? = null
        drive {
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog !== seen && dialog.isShowing) {
                seen = dialog
                println("dialog: ${shadowOf(dialog).title}")
                if (dialog is AlertDialog) {
                    val buttons = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { dialog.getButton(it) }
                    println("buttons: ${buttons.joinToString { it.text }}")
                    buttons.firstOrNull { it.text == System.getProperty("press") }?.run { println("pressed: $text"); performClick() }
                } else {
                    (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).run { println("pressed: $text"); performClick() }
                }
            }
            splash.isFinishing
        }
        println("consent allows ads: ${GoogleMobileAdsConsentManager.getInstance(splash).canRequestAds}")
        for (key in listOf("proxy_host", "proxy_port", "proxy_username", "proxy_password")) println("$key = ${Prefs.getString(key, null)}")
        println("proxy_is_ssl = ${Prefs.getBoolean("proxy_is_ssl", false)}")
        val next = shadowOf(splash).nextStartedActivity
        println("started: ${next?.component?.className ?: next}")
        if (next?.component?.className == MainActivity::class.java.name) {
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            println("open: MainActivity, showing \"${(main.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text}\"")
        } else {
            println("open: SplashActivity${if (splash.isFinishing) " (finishing)" else ""}")
        }
        server.stop(0)
    }

    companion object {
        /** Runs the main looper, 100 ms of app time a step, until done() or 15 s have passed. */
        fun drive(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done() && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
    }
}
