/*
 * Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), which no registry
 * here serves. System properties take the place of the consent server: ump.consent=obtained means
 * consent is stored already, anything else makes a consent form show; ump.fail=true makes the info
 * update fail; ump.privacy=required makes privacy options required. Forms are plain dialogs.
 */
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, private val message: String) {
    fun getMessage(): String = message
}

class ConsentDebugSettings private constructor() {
    enum class DebugGeography { DEBUG_GEOGRAPHY_EEA }

    class Builder(context: Context) {
        fun setDebugGeography(geography: DebugGeography) = this
        fun build() = ConsentDebugSettings()
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setConsentDebugSettings(settings: ConsentDebugSettings) = this
        fun build() = ConsentRequestParameters()
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

class ConsentInformation internal constructor() {
    enum class PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    internal var obtained = System.getProperty("ump.consent") == "obtained"

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = if (System.getProperty("ump.privacy") == "required") PrivacyOptionsRequirementStatus.REQUIRED
        else PrivacyOptionsRequirementStatus.NOT_REQUIRED

    fun canRequestAds(): Boolean = obtained

    /** Reads the stored consent at once and answers on the main looper, as the SDK does. */
    fun requestConsentInfoUpdate(
        activity: Activity, params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener, onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        obtained = System.getProperty("ump.consent") == "obtained"
        val fail = System.getProperty("ump.fail") == "true"
        Handler(Looper.getMainLooper()).post {
            if (fail) onFailure.onConsentInfoUpdateFailure(FormError(2, "Consent info update failed"))
            else onSuccess.onConsentInfoUpdateSuccess()
        }
    }
}

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        if (information.obtained) listener.onConsentFormDismissed(null)
        else showForm(activity, "Consent", "Agree") {
            information.obtained = true
            listener.onConsentFormDismissed(null)
        }
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        showForm(activity, "Privacy options", "Close") { listener.onConsentFormDismissed(null) }
    }

    private fun showForm(activity: Activity, title: String, button: String, onDismiss: () -> Unit) {
        AlertDialog.Builder(activity).setTitle(title).setCancelable(false)
            .setPositiveButton(button) { _, _ -> onDismiss() }.show()
    }
}
