/*
 * Turns touch gestures on the player screen into playback and display actions on PlayerActivity. A
 * double tap toggles play and pause, and a long press opens the playlist. Scrolls seek, or change
 * brightness or volume, and show the result in the infoText view. A single tap shows or hides the
 * controller. Every active gesture is ignored while the equalizer or sheet is open, the screen is
 * locked, or scaling is in progress.
 */
package daltevo.free.applications.activities

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.github.nisrulz.sensey.TouchTypeDetector
import daltevo.free.applications.R
import daltevo.free.applications.background.PlayerService

class PlayerActivityTouchListener(val activity: PlayerActivity) : TouchTypeDetector.TouchTypListener {
    override fun onTwoFingerSingleTap() {
        ////Do Nothing
    }

    override fun onThreeFingerSingleTap() {
        ////Do Nothing
    }

    override fun onDoubleTap() {
        // The same four-flag guard is repeated in each active handler. Changing which states block
        // gestures means editing every copy.
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            activity.playPause(null)
        }
    }

    override fun onLongPress() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            activity.playlist(null)
        }
    }

    override fun onScroll(scrollDirection: Int) {
        try {
            if (activity.isEqualizerOpen || activity.isScreenLocked || activity.isSheetOpen || activity.isScaling) { return }
            // Right and left seek 1000 ms forward or back; up and down change brightness on the
            // left side, volume on the right.
            when (scrollDirection) {
                TouchTypeDetector.SCROLL_DIR_RIGHT -> {
                    PlayerService.player!!.forward(1000)
                    // The label shows the position read after the seek, so it reflects any
                    // clamping the player does.
                    activity.findViewById<TextView>(R.id.infoText).text = activity.milliToTime(PlayerService.player!!.currentPosition())
                }
                TouchTypeDetector.SCROLL_DIR_LEFT -> {
                    PlayerService.player!!.rewind(1000)
                    activity.findViewById<TextView>(R.id.infoText).text = activity.milliToTime(PlayerService.player!!.currentPosition())
                }
                TouchTypeDetector.SCROLL_DIR_UP -> if (activity.isLeftTouch) {
                    // Each scroll step adds 0.015, and the result is capped at 1. For example,
                    // 0.99 + 0.015 = 1.005 is clamped to 1.0, and the label then reads "Brightness
                    // 100".
                    activity.currentBrightness = activity.currentBrightness + 0.015f
                    if (activity.currentBrightness > 1) {
                        activity.currentBrightness = 1.0f
                    }
                    activity.screenBrightness()
                    activity.findViewById<TextView>(R.id.infoText).text = "Brightness " + (activity.currentBrightness * 100).toInt()
                } else {
                    // The right side delegates to volume(true), and whatever it returns is shown
                    // as the volume label.
                    activity.findViewById<TextView>(R.id.infoText).text = "Volume " + activity.volume(true)
                }
                TouchTypeDetector.SCROLL_DIR_DOWN -> if (activity.isLeftTouch) {
                    activity.currentBrightness = activity.currentBrightness - 0.015f
                    // Brightness is floored at 0, so 0.01 - 0.015 becomes 0.0 and shows as
                    // "Brightness 0".
                    if (activity.currentBrightness < 0) {
                        activity.currentBrightness = 0.0f
                    }
                    activity.screenBrightness()
                    activity.findViewById<TextView>(R.id.infoText).text = "Brightness " + (activity.currentBrightness * 100).toInt()
                } else {
                    activity.findViewById<TextView>(R.id.infoText).text = "Volume " + activity.volume(false)
                }
            }
            // Each scroll pushes the hide deadline to hideTimeout after now, so continued
            // scrolling keeps the info text up.
            activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout
            activity.findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE

            // Handler() with no arguments binds to the calling thread's looper. The runnable is
            // posted for 1000 ms later, and each scroll posts another one.
            Handler().postDelayed(HideInfoTextRunnable(this),1000)
        } catch (e: Exception) {
        }
    }

    override fun onSwipe(swipeDirection: Int) {
        ////Do Nothing
    }

    override fun onSingleTap() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            // A tap flagged by isButton is consumed once: the flag is cleared and the controller
            // is not toggled.
            if (activity.isButton) {
                activity.isButton = false
                return
            }

            // The hide deadline is reset before the toggle, so a freshly shown controller gets a
            // full hideTimeout.
            activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout
            if (!activity.isControllerShowing) {
                activity.showController()
            } else {
                activity.hideControllerInstantly()
            }
        }
    }
}
