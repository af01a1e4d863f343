/*
 * Runs the startup chain before MainActivity: consent, an update check, picking a proxy server, an
 * interstitial ad, then the hand-off. onCreate asks the consent manager to gather consent and also
 * tries initializeMobileAdsSdk directly, and an AtomicBoolean lets the chain start just once. The
 * update check either shows a blocking dialog or calls loadProxyList, which chooses the SSL or HTTP
 * proxy list, stores one random entry in Prefs and schedules the ad. Proxy list failures jump
 * straight to toMainActivity, a failed or skipped ad load goes there after SPLASH_DELAY, and a
 * dismissed or unshown ad goes there at once.
 */
package acr.browser.lightning

import acr.browser.lightning.preference.UserPreferences
import acr.browser.lightning.utils.Server
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pixplicity.easyprefs.library.Prefs
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import com.android.volley.RequestQueue

class SplashActivity : AppCompatActivity() {

    /**
     * Filled by the app component at the start of onCreate, so it must not be read before
     * injection.
     */
    @Inject
    lateinit var userPreferences: UserPreferences
    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager
    private var selectedServer: Server? = null
    private var textView: TextView? = null
    /**
     * Created at the end of onCreate; the ad load and mRunnable are posted through it, which only
     * happens after network replies that arrive once onCreate has returned.
     */
    private var mDelayHandler: Handler? = null
    private lateinit var requestQueue: RequestQueue
    /**
     * Guards initializeMobileAdsSdk, which onCreate can reach twice: directly and from the consent
     * callback.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    /**
     * Holds the ad while it is loaded or showing; cleared on load failure and on dismissal.
     */
    var admobInterstitialAd: InterstitialAd? = null
    private val TAG = "SplashActivity"
    private val SPLASH_DELAY: Long = 1000

    /**
     * Posted after a failed ad load; the isFinishing check skips the launch if the activity is
     * already closing.
     */
    internal val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            toMainActivity()
        }
    }

    /**
     * Native methods from native-lib, loaded in the companion init; proxyHttp, proxySsl and
     * updateUrl supply the endpoint URLs for the Volley requests below.
     */
    external fun proxyHttp(): String
    external fun proxySsl(): String
    external fun admobUrl(): String
    external fun updateUrl(): String

    /**
     * The intent only takes its component from applicationContext, while the launch itself goes
     * through this activity; finish removes the splash from the back stack.
     */
    internal fun toMainActivity() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BrowserApp.getAppComponent().inject(this)

        setContentView(R.layout.activity_splash)

        // One queue for this activity, shared by the update check and the proxy list request.
        requestQueue = Volley.newRequestQueue(applicationContext)

        textView = findViewById(R.id.textView1)
        textView!!.text = getString(R.string.splash_loading)
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)
        // May fire after the direct check below has already started the SDK, in which case the
        // AtomicBoolean makes the second call return at once; without consent the chain runs
        // with no ads. invalidateOptionsMenu asks the framework to rebuild the options menu.
        googleMobileAdsConsentManager.gatherConsent(this, GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener { consentError ->
            if (consentError != null) {
                Log.d("TAG", "${consentError.errorCode}: ${consentError.getMessage()}")
            }
            initializeMobileAdsSdk()
            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired) {
                invalidateOptionsMenu()
            }
        })

        // Lets the chain start without waiting for the consent callback when stored consent
        // already allows ads.
        if (googleMobileAdsConsentManager.canRequestAds) {
            initializeMobileAdsSdk()
        }
        mDelayHandler = Handler()
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK.
        if (googleMobileAdsConsentManager.canRequestAds) MobileAds.initialize(this) {}

        // Expects a JSON array whose first object carries status_12; the value "1" offers an
        // update with its link in arka_12, while any other value goes on to proxy selection.
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, updateUrl(), null,
            Response.Listener { response ->
                try {
                    val jsonObject = response.getJSONObject(0)
                    if (jsonObject.getString("status_12") == "1"){
                        val link = jsonObject.getString("arka_12")
                        showUpdateDialog(link)
                    }else{
                        loadProxyList()
                    }
                } catch (e: Exception) {
                    // A malformed or empty response also goes on to proxy selection, as does a
                    // network error in the listener below.
                    e.printStackTrace()
                    loadProxyList()
                }
            }, Response.ErrorListener { e ->
                loadProxyList()
                e.printStackTrace()
            })
        requestQueue.add(jsonArrayRequest)
    }

    /**
     * Not cancelable, so the user must pick a button: Update opens the link with ACTION_VIEW while
     * this activity stays open, and Exit finishes it; neither button goes on to proxy selection.
     */
    private fun showUpdateDialog(url: String){
        AlertDialog.Builder(this).setTitle("Update Available !")
                .setMessage("The latest app release is now available")
                .setCancelable(false)
                .setPositiveButton("Update", DialogInterface.OnClickListener { di, i ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                })
                .setNegativeButton("Exit",
                    DialogInterface.OnClickListener { di, i -> finish() }).show()
    }

    /**
     * The list to fetch depends only on BrowserApp's SSL support flag.
     */
    private fun loadProxyList() {
        if (BrowserApp.isProxySslSupported()) {
            loadSsl()
        } else {
            loadHttp()
        }
    }

    private fun loadSsl() {
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, proxySsl(), null,
            Response.Listener { response ->
                try {
                    // Picks one entry at random; for example, an array of 5 gives nextInt(5), an
                    // index from 0 to 4. An empty array makes nextInt throw, which lands in the
                    // catch and goes to MainActivity.
                    val jsonObject = response.getJSONObject(Random().nextInt(response.length()))
                    // Stored under proxy_* keys for code elsewhere to read, with proxy_is_ssl
                    // recording which list the entry came from.
                    Prefs.putString("proxy_host",
                        jsonObject.getString("server"))
                    Prefs.putString("proxy_port",
                        jsonObject.getString("port"))
                    Prefs.putString("proxy_password",
                        jsonObject.getString("password"))
                    Prefs.putBoolean("proxy_is_ssl", true)
                    // The ad load starts 2000 ms after the proxy settings are written.
                    mDelayHandler!!.postDelayed({
                        loadInterstitialAdmob()
                    }, 2000)
                    // Only the endpoint is logged; the proxy credentials stay out of the log
                    Log.d("SERVER_", "loadSsl: ${jsonObject.optString("server")}:${jsonObject.optString("port")}")
                } catch (e: Exception) {
                    Log.d("Reformatika", "Error ngab $e")
                    toMainActivity()
                }
            }, Response.ErrorListener { e ->
                toMainActivity()
                Log.i("SERVER_", e.toString())
            })
        requestQueue.add(jsonArrayRequest)
    }

    private fun loadHttp() {
        val jsonArrayRequest = JsonArrayRequest(Request.Method.GET, proxyHttp(), null,
            Response.Listener { response ->
                try {
                    // Same random pick as in loadSsl, but entries in this list also carry a
                    // username.
                    val jsonObject = response.getJSONObject(Random().nextInt(response.length()))
                    Prefs.putString("proxy_host",
                        jsonObject.getString("server"))
                    Prefs.putString("proxy_port",
                        jsonObject.getString("port"))
                    Prefs.putString("proxy_username",
                        jsonObject.getString("username"))
                    Prefs.putString("proxy_password",
                        jsonObject.getString("password"))
                    Prefs.putBoolean("proxy_is_ssl", false)
                    mDelayHandler!!.postDelayed({
                        loadInterstitialAdmob()
                    }, 2000)
                    // Only the endpoint is logged; the proxy credentials stay out of the log
                    Log.d("SERVER_", "loadHttp: ${jsonObject.optString("server")}:${jsonObject.optString("port")}")
                } catch (e: Exception) {
                    Log.d("Reformatika", "Error ngab $e")
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show()
                    toMainActivity()
                }
            }, Response.ErrorListener { e ->
                toMainActivity()
                Log.i("SERVER_", e.toString())
            })
        requestQueue.add(jsonArrayRequest)
    }

    /**
     * Loads an interstitial ad. On success it is shown at once, and on failure, or without consent
     * to request ads, the splash moves on after SPLASH_DELAY.
     */
    private fun loadInterstitialAdmob() {
        if (!googleMobileAdsConsentManager.canRequestAds) {
            mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
            return
        }
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("admob", adError.toString())
                admobInterstitialAd = null
                // Goes through mRunnable so the move to MainActivity keeps its isFinishing check.
                mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                admobInterstitialAd = interstitialAd
                Log.d("admob", "adLoaded")
                admobInterstitialAd?.show(this@SplashActivity)
                admobInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    // Dismissal is the normal way out once an ad has been shown.
                    override fun onAdDismissedFullScreenContent() {
                        admobInterstitialAd = null
                        toMainActivity()
                        Log.d("admob", "dismiss")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("admob", adError.message)
                        admobInterstitialAd = null
                        toMainActivity()
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("admob", "shown")
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        requestQueue.cancelAll(RequestQueue.RequestFilter { true })
        requestQueue.stop()
        mDelayHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {

        /**
         * Runs when the class is initialized, before any of the external methods above can be
         * called.
         */
        init {
            System.loadLibrary("native-lib")
        }

        private var REQUEST_CONNECT = 442
    }
}
