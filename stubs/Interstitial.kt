/*
 * Stand-in for the interstitial ads of the Google Mobile Ads SDK. load answers on the main looper
 * with a fill unless the system property ads.fill is false; show opens a plain full-screen dialog
 * whose Close button dismisses it, or fails on the main looper if ads.show is false.
 */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        if (System.getProperty("ads.show") == "false") {
            Handler(Looper.getMainLooper()).post { fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "Ad failed to show.")) }
            return
        }
        AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
            .setTitle("Ad").setCancelable(false)
            .setPositiveButton("Close") { _, _ -> fullScreenContentCallback?.onAdDismissedFullScreenContent() }
            .create().apply { setOnShowListener { fullScreenContentCallback?.onAdShowedFullScreenContent() } }
            .show()
    }

    companion object {
        @JvmStatic
        fun load(activity: Activity, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                if (System.getProperty("ads.fill") != "false") callback.onAdLoaded(InterstitialAd())
                else callback.onAdFailedToLoad(LoadAdError(3, "No fill."))
            }
        }
    }
}
