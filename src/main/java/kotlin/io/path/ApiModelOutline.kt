/*
 * Top-level helpers that each hand their arguments unchanged to one Android framework, Material
 * Components or java.nio call and return that call's result, so they share no state and need no
 * call order.
 */
package kotlin.io.path

import android.net.wifi.WifiNetworkSuggestion
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout
import java.nio.file.FileSystemException

/** API model outline. */
public fun newWifiSuggestionBuilder(): WifiNetworkSuggestion.Builder {
    // Each call yields a new builder with nothing set on it.
    return WifiNetworkSuggestion.Builder()
}

public fun getAutofillId(layout: TextInputLayout): AutofillId? {
    return layout.autofillId
}

/**
 * A null file name is passed straight to the constructor, which accepts it.
 */
public fun createFileSystemException(file: String?): FileSystemException {
    return FileSystemException(file)
}

public fun noop(): Unit {}

public fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, enabled: Boolean): Unit {
    view.setDefaultFocusHighlightEnabled(enabled)
}

/**
 * The four offsets go to the same-named call in left, top, right, bottom order.
 */
public fun setHandwritingBoundsOffsets(searchBar: SearchBar, left: Float, top: Float, right: Float, bottom: Float): Unit {
    searchBar.setHandwritingBoundsOffsets(left, top, right, bottom)
}

public fun setHandwritingDelegatorCallback(searchBar: SearchBar, callback: Runnable?): Unit {
    searchBar.setHandwritingDelegatorCallback(callback)
}

public fun onProvideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int): Unit {
    layout.onProvideAutofillStructure(structure, flags)
}

public fun onProvideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int): Unit {
    layout.onProvideAutofillVirtualStructure(structure, flags)
}
