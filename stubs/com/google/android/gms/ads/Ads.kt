/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served here: it
 * loads nothing, and every load answers "no fill" through the listener once the caller's code
 * has run, so banners stay collapsed and no interstitial shows.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        const val FULL_WIDTH = -1
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

// Answers on the main looper, after the listener that the caller sets behind loadAd.
private fun noFill(listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post { listener()?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = noFill { adListener }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = noFill { adListener }

    // Nothing is ever loaded, so there is nothing to show.
    fun show() {}
}
