/*
 * Runs the player screens and PlayerService under Robolectric, with DeviceEqualizer standing in
 * for the equalizer. Each test starts from two audios and two videos that are added and scanned
 * beforehand. Helpers build player intents by list index, start the service after checking it was
 * requested, read the play/pause icon from a notification's content view, and send timed touch
 * sequences to the activity. Tests cover playing from the lists, the controller, repeat modes,
 * gestures, the equalizer, the notification buttons, the now-playing bar, background play and
 * files opened from other apps.
 */
package daltevo.free.applications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_player.*

import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.activities.OutSidePlayerActivity
import daltevo.free.applications.activities.PlayerActivity
import daltevo.free.applications.background.BackgroundPlayer
import daltevo.free.applications.background.PlayerService
import daltevo.free.applications.database.helper.AppDataHelper
import daltevo.free.applications.receivers.MediaButtonReceivers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizer::class])
class PlayerTest {
    private val library = TestLibrary()
    private val app = library.app

    init {
        library.add("Music/a.mp3", 10, 1000, false)
        library.add("Music/b.mp3", 10, 2000, false)
        library.add("Movies/c.mp4", 10, 3000, true)
        library.add("Movies/d.mp4", 10, 4000, true)
        library.scan()
    }

    private fun intentFor(type: String, index: Int): Intent {
        val item = (if (type == "audio") library.mediaHelper.audios else library.mediaHelper.videos)[index]
        // The player gets the item's stored id, plus a boolean extra named after the type that
        // marks it as audio or video.
        return Intent(app, PlayerActivity::class.java).putExtra("id", item.id!!).putExtra(type, true)
    }

    private fun open(type: String, index: Int) = Robolectric.buildActivity(PlayerActivity::class.java, intentFor(type, index)).setup().get()

    private fun runPlayerService(): PlayerService {
        // Robolectric does not run a started service by itself, so after checking the request the
        // service is created and started by hand.
        assertTrue(PlayerService::class.java.name in library.startedServices())
        return Robolectric.buildService(PlayerService::class.java).create().startCommand(0, 1).get()
    }

    private fun playPauseIcon(notification: Notification): Int {
        // Inflates the notification's RemoteViews into a throwaway parent to read which resource
        // the playPause image was made from.
        val view = notification.contentView.apply(app, FrameLayout(app))
        return shadowOf(view.findViewById<ImageView>(R.id.playPause).drawable).createdFromResId
    }

    private fun postedIcon() = playPauseIcon(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(PlayerService.ON_GOING))

    private fun touch(activity: PlayerActivity, vararg points: Pair<Float, Float>, upAfter: Long = 10) {
        val down = SystemClock.uptimeMillis()
        // Every event shares one down time. Moves are stamped 5 ms in, and the up comes after
        // upAfter ms of idle clock, so a test can hold a press, as the playlist check does with
        // 1000 ms.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0].first, points[0].second, 0))
        for ((x, y) in points.drop(1)) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 5, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        library.idleFor(upAfter)
        val (x, y) = points.last()
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + upAfter, MotionEvent.ACTION_UP, x, y, 0))
        library.idle()
    }

    private fun doubleTap(activity: PlayerActivity) {
        touch(activity, 150f to 100f)
        // Two taps 60 ms apart at the same point make a double tap; the 400 ms afterwards lets
        // delayed work settle.
        library.idleFor(60)
        touch(activity, 150f to 100f)
        library.idleFor(400)
    }

    private fun tapOn(activity: PlayerActivity, view: View) {
        val xy = IntArray(2)
        view.getLocationInWindow(xy)
        // Aims at the view's center in window coordinates, the space that dispatchTouchEvent
        // reads.
        touch(activity, xy[0] + view.width / 2f to xy[1] + view.height / 2f)
    }

    private fun infoText(activity: PlayerActivity) = activity.infoText.text.toString()

    /**
     * Searches the view tree depth first and returns the first view of the given class.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).mapNotNull { find(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    @Test
    fun aTapOnAnAudioOrVideoRowPlaysItWithItsListAndPostsTheNotification() {
        library.grant()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        library.idle()
        for ((page, type) in listOf(1 to "audio", 2 to "video")) {
            // Position 2 is the second item after the leading slot, so b.mp3 or d.mp4 plays at
            // currentPosition 1 within a two-item list.
            main.fragments[page].view!!.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            assertTrue(PlayerService.player!!.isPlaying)
            assertEquals(1, PlayerService.currentPosition)
            assertEquals(2, PlayerService.videos!!.size)
            assertEquals(if (type == "audio") "b.mp3" else "d.mp4", player.itemName.text)
            assertEquals(if (type == "audio") View.GONE else View.VISIBLE, player.surface.visibility)
            // While playing, the foreground notification shows the pause icon.
            assertEquals(R.drawable.ic_pause_b, playPauseIcon(shadowOf(runPlayerService()).lastForegroundNotification))
        }
    }

    @Test
    fun theControllerPlaysPausesSeeksShowsOnTapHidesAfterItsTimeoutAndLocks() {
        val activity = open("video", 0)
        runPlayerService()
        assertTrue(activity.isControllerShowing)
        // Pausing through the button also switches the posted notification to the play icon.
        tapOn(activity, activity.playPause)
        assertFalse(PlayerService.player!!.isPlaying)
        assertEquals(R.drawable.ic_play_b, postedIcon())
        library.idleFor(400)
        assertTrue("a button's tap does not toggle the controller", activity.isControllerShowing)

        // Calls the seek bar's listener as a user change, and progress 30000 becomes a 30000 ms
        // position.
        shadowOf(activity.seekBar).onSeekBarChangeListener.onProgressChanged(activity.seekBar, 30000, true)
        library.idle()
        assertEquals(30000, PlayerService.player!!.currentPosition())
        // With timeToHide already in the past, 600 ms of idle clock is enough for the controller
        // to be gone.
        activity.timeToHide = System.currentTimeMillis() - 1
        library.idleFor(600)
        assertEquals(View.GONE, activity.controller.visibility)
        touch(activity, 150f to 100f)
        library.idleFor(400)
        assertEquals(View.VISIBLE, activity.controller.visibility)

        // While locked, the overlay shows and a double tap leaves playback paused. After unlock,
        // the same double tap resumes it.
        activity.lock(activity.controller)
        assertEquals(View.VISIBLE, activity.lockOverlay.visibility)
        doubleTap(activity)
        assertFalse(PlayerService.player!!.isPlaying)
        activity.unlock(activity.lockOverlay)
        doubleTap(activity)
        assertTrue(PlayerService.player!!.isPlaying)
    }

    @Test
    fun completionFollowsTheRepeatMode() {
        val activity = open("audio", 1)
        // Every completion check here waits 60.5 s of idle clock before reading the position.
        library.idleFor(60500)
        assertEquals("the last item wraps to the first", 0, PlayerService.currentPosition)

        // Each call steps the repeat mode. First comes "Repeat one", which restarts item 0. Then
        // comes REPEATOFF, where playback moves on to item 1 and stops at its end.
        activity.repeat(activity.repeat)
        assertEquals("Repeat one", activity.repeat.text)
        library.idleFor(60500)
        assertEquals(0, PlayerService.currentPosition)
        assertTrue(PlayerService.player!!.isPlaying)

        activity.repeat(activity.repeat)
        assertEquals(PlayerService.REPEATOFF, PlayerService.isRepeat)
        library.idleFor(60500)
        assertEquals(1, PlayerService.currentPosition)
        library.idleFor(60500)
        assertEquals(1, PlayerService.currentPosition)
        assertFalse(PlayerService.player!!.isPlaying)
    }

    @Test
    fun gesturesToggleSeekSetBrightnessAndVolumeShowTheInfoTextAndOpenThePlaylist() {
        val activity = open("video", 0)
        doubleTap(activity)
        assertFalse(PlayerService.player!!.isPlaying)

        val paused = PlayerService.player!!.currentPosition()
        touch(activity, 170f to 100f, 270f to 100f)
        // A 100 px drag right seeks 1000 ms forward, and the same drag left takes it back.
        // Meanwhile infoText shows the time as mm:ss.
        assertEquals(paused + 1000, PlayerService.player!!.currentPosition())
        assertTrue(infoText(activity).matches(Regex("\\d\\d:\\d\\d")))
        assertEquals(View.VISIBLE, activity.infoText.visibility)
        touch(activity, 270f to 100f, 170f to 100f)
        assertEquals(paused, PlayerService.player!!.currentPosition())

        // Drags near the left edge set brightness and drags near the right edge set volume. 100 px
        // up gives brightness 0.515, or one volume step.
        touch(activity, 40f to 300f, 40f to 200f)
        assertEquals(0.515f, activity.window.attributes.screenBrightness, 0.0001f)
        assertEquals("Brightness 51", infoText(activity))
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        touch(activity, 280f to 300f, 280f to 200f)
        assertEquals("Volume 6", infoText(activity))
        touch(activity, 280f to 200f, 280f to 300f)
        assertEquals("Volume 5", infoText(activity))
        // After 1.1 s with no gesture, the info text hides.
        library.idleFor(1100)
        assertEquals(View.GONE, activity.infoText.visibility)

        // A 1000 ms press opens the playlist sheet. Picking row 1 there plays d.mp4 and closes the
        // sheet.
        touch(activity, 150f to 100f, upAfter = 1000)
        assertTrue(activity.isSheetOpen)
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)!!
        list.performItemClick(list, 1, 1)
        library.idle()
        assertEquals(1, PlayerService.currentPosition)
        assertEquals("d.mp4", activity.itemName.text)
        assertFalse(activity.isSheetOpen)
    }

    @Test
    fun aPresetMovesTheSlidersAndGauge_aSliderSetsItsBand_theGaugeSetsAndStoresTheBass() {
        val activity = open("audio", 0)
        activity.equalizer(activity.controller)
        assertTrue(activity.isEqualizerOpen)
        val presets = (0 until activity.presets.childCount).map { activity.presets.getChildAt(it) as Button }
        assertEquals(listOf("Flat", "Bass"), presets.map { it.text.toString() })

        // The sliders map -1500..1500 mB onto 0..100, so a slider reads 50 + level / 30. The Bass
        // levels 900, 600, 0, -300, -600 therefore show as 80, 70, 50, 40, 30.
        presets[1].performClick()
        val sliders = listOf(activity.seek1, activity.seek2, activity.seek3, activity.seek4, activity.seek5)
        assertEquals(listOf(80, 70, 50, 40, 30), sliders.map { it.progress })
        assertEquals(1f, activity.seek6.progress)

        // The reverse mapping turns slider 90 into (90 - 50) x 30 = 1200 mB on band 2.
        activity.seek3.progress = 90
        assertEquals(1200.toShort(), PlayerService.player!!.equalizer.getBandLevel(2))

        // A gauge value of 0.25 sets a bass strength of 250 and stores it; the player built for
        // the next item must start at 250.
        activity.seek6.progressChangedCallback.invoke(0.25f)
        assertEquals(250.toShort(), PlayerService.player!!.bassBoost.roundedStrength)
        assertEquals(250.toShort(), AppDataHelper(app.daoSession).bassStrength)
        activity.play(1)
        assertEquals("a new player takes the stored strength", 250, PlayerService.player!!.bassStrength)
    }

    @Test
    fun notificationButtonsRewindTogglePlayForwardAndReopen_unplugPauses_taskRemovalTearsDown() {
        // A sticky broadcast reaches receivers that register later, so this checks that an unplug
        // sent before playback leaves the player playing.
        app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        open("audio", 0)
        val service = runPlayerService()
        assertTrue("an unplug from before the start pauses nothing", PlayerService.player!!.isPlaying)
        PlayerService.player!!.seekTo(30000)
        fun press(code: Int, action: String) {
            // FLAG_NO_CREATE returns only a PendingIntent that already exists, so each press also
            // proves the service built one with that request code and action.
            PendingIntent.getBroadcast(app, code, Intent(action).setClass(app, MediaButtonReceivers::class.java),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_UPDATE_CURRENT)!!.send()
            library.idle()
        }
        press(3, "forward")
        // From 30000, forward moves to 40000 and rewind moves back to 30000, matching the
        // receiver's 10000 ms steps.
        assertEquals(40000, PlayerService.player!!.currentPosition())
        press(1, "rewind")
        assertEquals(30000, PlayerService.player!!.currentPosition())
        press(2, "play_pause")
        assertFalse(PlayerService.player!!.isPlaying)
        assertEquals(R.drawable.ic_play_b, postedIcon())
        press(2, "play_pause")
        assertEquals(R.drawable.ic_pause_b, postedIcon())
        // isOutSide is false here, so open_player starts PlayerActivity.
        press(4, "open_player")
        assertEquals(PlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        library.idle()
        assertFalse(PlayerService.player!!.isPlaying)
        assertEquals(R.drawable.ic_play_b, postedIcon())

        // Removing the task must clear PlayerService.player and stop the foreground state.
        service.onTaskRemoved(Intent())
        assertEquals(null, PlayerService.player)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun theNowPlayingBarShowsWhilePlayingStopsBackgroundPlayAndBringsThePlayerBack() {
        open("audio", 1)
        // BackgroundPlayer is started by hand. A tap on the bar must stop it and reopen b.mp3 in
        // PlayerActivity, still playing.
        Robolectric.buildService(BackgroundPlayer::class.java).create().startCommand(0, 1)
        library.grant()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.currentPlay.visibility)

        main.currentPlay.performClick()
        assertEquals(BackgroundPlayer::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val back = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("b.mp3", back.itemName.text)
        assertTrue(PlayerService.player!!.isPlaying)

        // With isOutSide set, the same tap opens OutSidePlayerActivity instead.
        PlayerService.isOutSide = true
        main.currentPlay.performClick()
        assertEquals(OutSidePlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingThePlayerKeepsPlayingInBackgroundPlayerUnlessBackgroundPlayIsOff() {
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intentFor("audio", 0)).setup()
        // The result is discarded; the later checks expect only services started after this call.
        library.startedServices()
        controller.pause().stop()
        assertEquals(listOf(BackgroundPlayer::class.java.name), library.startedServices())
        assertTrue(PlayerService.player!!.isPlaying)

        // With BACKGROUND_PLAY stored as false, stopping the screen starts no service and pauses
        // playback.
        AppDataHelper(app.daoSession).insertOrUpdate("BACKGROUND_PLAY", false)
        controller.restart().resume().pause().stop()
        assertTrue(library.startedServices().isEmpty())
        assertFalse(PlayerService.player!!.isPlaying)
    }

    @Test
    fun aFileOpenedFromAnotherAppPlaysInTheOutsidePlayerWithItsGestures() {
        val video = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(library.mediaHelper.videos[0].data)), "video/mp4")
        assertEquals(OutSidePlayerActivity::class.java.name, app.packageManager.resolveActivity(video, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(OutSidePlayerActivity::class.java, video).setup().get()
        assertTrue(PlayerService.isOutSide)
        // The outside player keeps the opened Uri in PlayerService.videoUri and hides the playlist
        // button.
        assertEquals(video.data, PlayerService.videoUri)
        assertTrue(PlayerService.player!!.isPlaying)
        assertEquals(View.GONE, activity.playlistButton.visibility)
        assertEquals(View.VISIBLE, activity.surface.visibility)
        assertEquals(R.drawable.ic_pause_b, playPauseIcon(shadowOf(runPlayerService()).lastForegroundNotification))

        doubleTap(activity)
        assertFalse(PlayerService.player!!.isPlaying)
        val paused = PlayerService.player!!.currentPosition()
        touch(activity, 170f to 100f, 270f to 100f)
        assertEquals(paused + 1000, PlayerService.player!!.currentPosition())
        touch(activity, 40f to 300f, 40f to 200f)
        assertEquals("Brightness 51", infoText(activity))

        // An audio file opened the same way shows the art view and plays.
        val audio = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(library.mediaHelper.audios[0].data)), "audio/mpeg")
        val audioPlayer = Robolectric.buildActivity(OutSidePlayerActivity::class.java, audio).setup().get()
        assertEquals(View.VISIBLE, audioPlayer.art.visibility)
        assertTrue(PlayerService.player!!.isPlaying)
    }
}
