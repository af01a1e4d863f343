/*
 * Calls each static helper of the named kotlin.io.path class by reflection and checks that it
 * forwards its arguments to the view or constructor it wraps, by reading the values back.
 */
package acr.browser.lightning

import android.view.ContextThemeWrapper
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.FileSystemException

@RunWith(RobolectricTestRunner::class)
class PathHelpersTest {

    /**
     * Robolectric loads kotlin.* outside its sandbox, where these helpers would see other Android
     * classes than the test's: so the helpers' class is defined again inside the sandbox.
     */
    private val helpers: Class<*> by lazy {
        val name = "kotlin.io.path.ApiModelOutlineKt"
        val bytes = javaClass.classLoader.getResourceAsStream(name.replace('.', '/') + ".class")!!.readBytes()
        // defineClass is protected, so it is called from an anonymous subclass whose parent is the
        // sandbox loader; the Android types these bytes refer to then resolve to the test's own
        // classes.
        object : ClassLoader(javaClass.classLoader) { val helpers = defineClass(name, bytes, 0, bytes.size) }.helpers
    }

    /**
     * Picks the first public method with that name, so overloads are not told apart; invoke gets
     * null as its receiver because the helpers are static.
     */
    private fun call(name: String, vararg args: Any?) = helpers.methods.first { it.name == name }.invoke(null, *args)

    @Test
    fun helpersPassTheirArgumentsToTheCall() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val layout = TextInputLayout(context)
        assertEquals(layout.autofillId, call("getAutofillId", layout))
        assertEquals("a.txt", (call("createFileSystemException", "a.txt") as FileSystemException).file)
        // A null file name passes through as a null file.
        assertNull((call("createFileSystemException", null) as FileSystemException).file)
        val item = BottomNavigationItemView(context)
        call("setDefaultFocusHighlightEnabled", item, false)
        assertFalse(item.defaultFocusHighlightEnabled)
        val searchBar = SearchBar(context)
        // The four offsets come back in left, top, right, bottom order, matching the order of the
        // arguments.
        call("setHandwritingBoundsOffsets", searchBar, 1f, 2f, 3f, 4f)
        assertEquals(listOf(1f, 2f, 3f, 4f), with(searchBar) {
            listOf(handwritingBoundsOffsetLeft, handwritingBoundsOffsetTop, handwritingBoundsOffsetRight, handwritingBoundsOffsetBottom)
        })
        val callback = Runnable {}
        call("setHandwritingDelegatorCallback", searchBar, callback)
        assertSame(callback, searchBar.handwritingDelegatorCallback)
    }
}
