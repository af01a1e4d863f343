/*
 * Wraps the User Messaging Platform consent flow in one object shared across the process.
 * gatherConsent first refreshes consent information. Only if that succeeds does it load and show
 * the consent form, when the SDK says one is needed. Either branch ends by passing a FormError,
 * which may be null, to the single listener. canRequestAds and isPrivacyOptionsRequired read the
 * same ConsentInformation at the moment they are called, so their values can change after the
 * listener fires.
 */
package acr.browser.lightning

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class GoogleMobileAdsConsentManager private constructor(context: Context) {
    /**
     * Fetched once per instance; both properties and the consent request go through this object,
     * and the SDK updates it in place.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /** Interface definition for a callback to be invoked when consent gathering is complete. */
    fun interface OnConsentGatheringCompleteListener {
        /**
         * Consent gathering is complete.
         *
         * @param error the consent error, or null.
         */
        fun consentGatheringComplete(error: FormError?)
    }

    /** Helper variable to determine if the app can request ads. */
    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    /** Helper variable to determine if the privacy options form is required. */
    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a
     * consent form if necessary.
     */
    fun gatherConsent(
        activity: Activity, onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
    ) {
        // For testing purposes, you can force a DebugGeography of EEA or NOT_EEA.
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .build()

        val params = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build()
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Runs only after the info update succeeds; if no form is required, the SDK calls
                // back right away, so the listener still fires once on this path.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) { loadAndShowError ->
                    // Consent has been gathered.
                    onConsentGatheringCompleteListener.consentGatheringComplete(
                        loadAndShowError
                    )
                }
            }
        ) { requestConsentError ->
            // Consent gathering failed.
            onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError)
        }
    }

    /** Helper method to call the UMP SDK method to show the privacy options form. */
    fun showPrivacyOptionsForm(
        activity: Activity, onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener,
    ) {
        // Delegates straight to the SDK; any change the form makes shows up later through
        // consentInformation, not through state held here.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener)
    }

    companion object {
        /**
         * Volatile makes a write by one thread visible to the unlocked first read in getInstance.
         */
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance; only the first caller's context is ever used.
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
    }
}
