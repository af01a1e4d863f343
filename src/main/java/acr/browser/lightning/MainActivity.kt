/*
 * Fills the whole screen with one TextView showing the main_opened string; this is where the
 * splash chain ends.
 */
package acr.browser.lightning

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.main_opened) })
    }
}
