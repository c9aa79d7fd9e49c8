/*
 * Maps touch gestures on the outside player screen to playback and display actions: double tap
 * toggles play and pause, single tap shows or hides the controller, and scrolls change brightness,
 * volume or playback position. Every handler first checks that no equalizer, screen lock, sheet or
 * scaling is active. Scrolls write feedback to the info text, make it visible, push the activity's
 * hide deadline forward and post a HideInfoTextRunnable to hide it one second later.
 */
package daltevo.free.applications.activities

import android.os.Handler
import android.view.View
import android.widget.TextView

import com.github.nisrulz.sensey.TouchTypeDetector

import daltevo.free.applications.R
import daltevo.free.applications.background.PlayerService

class TouchTypeListener(val activity: OutSidePlayerActivity) : TouchTypeDetector.TouchTypListener {

    override fun onDoubleTap() {
        // Gestures are dropped while the equalizer, screen lock, sheet or scaling is active, so
        // they never reach playback then.
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            activity.playPause(null)
        }
    }

    override fun onScroll(direction: Int) {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            when (direction) {
                // scroll up: brightness or volume up
                TouchTypeDetector.SCROLL_DIR_UP -> {
                    // The side of the touch picks the control: the left side changes brightness,
                    // otherwise volume.
                    if (activity.isLeftTouch) {
                        // Each scroll event adds 0.015 and is clamped at 1, so about 67 events go
                        // from 0 to full.
                        activity.currentBrightness = activity.currentBrightness + 0.015f

                        if (activity.currentBrightness > 1f) {
                            activity.currentBrightness = 1f
                        }

                        // Runs after clamping so only values within 0..1 are applied.
                        activity.screenBrightness()
                        val text = activity.findViewById<TextView>(R.id.infoText)
                        // 0.5 shows as "Brightness 50".
                        val br = activity.currentBrightness * 100
                        text.text = "Brightness ${br.toInt()}"
                    } else {
                        val text = activity.findViewById<TextView>(R.id.infoText)
                        text.text = "Volume ${activity.volume(true)}"
                    }
                }
                // scroll right: seek forward
                TouchTypeDetector.SCROLL_DIR_RIGHT -> {
                    // Each scroll event seeks 1000 ms forward, then shows the new position as
                    // formatted time.
                    PlayerService.player!!.forward(1000L)

                    val text = activity.findViewById<TextView>(R.id.infoText)
                    text.text = activity.milliToTime(PlayerService.player!!.currentPosition())
                }
                // scroll down: brightness or volume down
                TouchTypeDetector.SCROLL_DIR_DOWN -> {
                    if (activity.isLeftTouch) {
                        // Lowers by 0.015 and clamps at 0, mirroring the upward case; 0.01 becomes
                        // 0.
                        activity.currentBrightness = activity.currentBrightness - 0.015f

                        if (activity.currentBrightness < 0f) {
                            activity.currentBrightness = 0f
                        }

                        activity.screenBrightness()
                        val text = activity.findViewById<TextView>(R.id.infoText)
                        val br = activity.currentBrightness * 100
                        text.text = "Brightness ${br.toInt()}"
                    } else {
                        val text = activity.findViewById<TextView>(R.id.infoText)
                        text.text = "Volume ${activity.volume(false)}"
                    }
                }
                // scroll left: seek backward
                TouchTypeDetector.SCROLL_DIR_LEFT -> {
                    // Each leftward scroll event seeks 1000 ms back and shows the resulting
                    // position.
                    PlayerService.player!!.rewind(1000L)
                    val text = activity.findViewById<TextView>(R.id.infoText)
                    text.text = activity.milliToTime(PlayerService.player!!.currentPosition())
                }
            }

            // Runs for every accepted scroll direction: the hide deadline moves hideTimeout ms
            // ahead and the info text becomes visible.
            activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout
            val text = activity.findViewById<TextView>(R.id.infoText)
            text.visibility = View.VISIBLE
            // The runnable hides the text after a fixed 1000 ms without checking timeToHide; a
            // Handler built without arguments posts to the current thread's looper.
            Handler().postDelayed(HideInfoTextRunnable(this@TouchTypeListener), 1000)
        }
    }

    override fun onSingleTap() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            // A tap flagged by isButton is consumed once: the flag is cleared and the controller
            // is left as it is.
            if (activity.isButton) {
                activity.isButton = false
                return
            }

            // Any accepted tap pushes the auto-hide deadline forward before the controller is
            // toggled.
            activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout

            // Shows the controller if it is hidden, otherwise hides it at once.
            if (!activity.isControllerShowing) {
                activity.showController()
            } else {
                activity.hideControllerInstantly()
            }
        }
    }

    /**
     * Long press passes the same guard but triggers nothing.
     */
    override fun onLongPress() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {

        }
    }

    /**
     * Swipes and two- or three-finger taps are not handled.
     */
    override fun onSwipe(swipeDirection: Int) {
    }

    override fun onThreeFingerSingleTap() {
    }

    override fun onTwoFingerSingleTap() {
    }
}
