/*
 * Replacement for rateusdialoghelper.RateDialogHelper (not served here): a dialog of five stars
 * under the app's name. Rate with four or five stars opens the app's store page; with fewer it
 * opens a feedback mail to the given address.
 */
package rateusdialoghelper

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

class RateDialogHelper private constructor(private val builder: Builder) {

    class Builder {
        internal var ratingColorActive = 0
        internal var ratingColorInactive = 0
        internal var titleAppNameColor = 0
        internal var cancelColor = 0
        internal var rateColor = 0
        internal var appName = ""
        internal var defaultStars = 5
        internal var feedbackEmail = ""

        fun setRatingColorActive(color: Int) = apply { ratingColorActive = color }
        fun setRatingColorInactive(color: Int) = apply { ratingColorInactive = color }
        fun setTitleAppNameColor(color: Int) = apply { titleAppNameColor = color }
        fun setCancelColor(color: Int) = apply { cancelColor = color }
        fun setRateColor(color: Int) = apply { rateColor = color }
        fun setAppName(name: String) = apply { appName = name }
        fun setDefaultStars(stars: Int) = apply { defaultStars = stars }
        fun setFeedbackEmail(email: String) = apply { feedbackEmail = email }
        fun build() = RateDialogHelper(this)
    }

    fun showRateDialogImmidiatly(activity: Activity) {
        val title = TextView(activity)
        title.text = builder.appName
        title.textSize = 20f
        title.setTextColor(builder.titleAppNameColor)
        title.setPadding(40, 30, 40, 0)

        val stars = RatingBar(activity)
        stars.numStars = 5
        stars.stepSize = 1f
        stars.rating = builder.defaultStars.toFloat()
        stars.progressTintList = ColorStateList.valueOf(builder.ratingColorActive)
        stars.progressBackgroundTintList = ColorStateList.valueOf(builder.ratingColorInactive)
        val layout = LinearLayout(activity)
        layout.addView(stars, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val dialog = AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setView(layout)
                .setPositiveButton("Rate") { _, _ -> rate(activity, stars.rating) }
                .setNegativeButton("Cancel", null)
                .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.rateColor)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor)
    }

    private fun rate(activity: Activity, rating: Float) {
        if (rating >= 4) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
            }
        } else {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + builder.feedbackEmail))
                    .putExtra(Intent.EXTRA_SUBJECT, builder.appName + " feedback"))
        }
    }
}
