/*
 * Builds Google Mobile Ads objects from fixed unit ids kept in a companion object, so callers use
 * it without an instance. initialize registers the app id with MobileAds. Both banner getters
 * return an AdView that starts hidden and becomes visible only when its ad loads. The interstitial
 * getter returns an InterstitialAd whose load has already begun; the caller adds the view or shows
 * the interstitial itself.
 */
package daltevo.free.applications.ad

import android.content.Context
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class AdManager {

    companion object {
        private val appId = "ca-app-pub-0000000000000000~0000000000"
        private val bannerAd = "ca-app-pub-0000000000000000/0000000000"
        private val interstitialInitialAd = "ca-app-pub-0000000000000000/1111111111"

        fun initialize(context: Context) {
            MobileAds.initialize(context, appId)
        }

        fun getBannerAd(context: Context): AdView {
            val adView = AdView(context)
            // A full-width banner 60 dp tall; AdSize.FULL_WIDTH makes the width follow the
            // container.
            adView.adSize = AdSize(AdSize.FULL_WIDTH, 60)
            adView.adUnitId = bannerAd
            // GONE takes no layout space, so a banner that never loads leaves no empty gap.
            adView.visibility = View.GONE
            adView.loadAd(AdRequest.Builder().build())
            // The listener holds adView so it can show it on load. A failed load only logs the
            // error code, and the view stays GONE.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e("TAG", errorCode.toString())
                    super.onAdFailedToLoad(errorCode)
                }
            }
            return adView
        }

        /**
         * Same setup as getBannerAd, with the same unit id and the same show-on-load behaviour.
         */
        fun getFolderBannerAd(context: Context): AdView {

            val adView = AdView(context)
            adView.adSize = AdSize(AdSize.FULL_WIDTH, 60)
            adView.adUnitId = bannerAd
            adView.visibility = View.GONE
            adView.loadAd(AdRequest.Builder().build())
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    adView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e("TAG", errorCode.toString())
                    super.onAdFailedToLoad(errorCode)
                }
            }
            return adView
        }

        fun getInterstitialAd(context: Context): InterstitialAd {

            val interstitialAd = InterstitialAd(context)
            interstitialAd.adUnitId = interstitialInitialAd
            // Loading starts here, so the returned ad may still be loading when the caller gets
            // it.
            interstitialAd.loadAd(AdRequest.Builder().build())

            return interstitialAd
        }

    }

}
