package daltevo.free.applications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import daltevo.free.applications.activities.PlayerActivity
import daltevo.free.applications.background.PlayerService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizer::class])
class PlayerTest {
    private lateinit var library: TestLibrary

    @Before
    fun setUp() {
        library = TestLibrary()
        library.add("Music/a.mp3", 10, 1000, false)
        library.add("Music/b.mp3", 10, 2000, false)
        library.add("Movies/c.mp4", 10, 3000, true)
        library.add("Movies/d.mp4", 10, 4000, true)
        library.scan()
    }

    @Test
    fun aTapOnAnAudioRowPlaysItAndPostsTheNotification() {
        val audio = library.mediaHelper.audios[1]
        val intent = Intent(library.app, PlayerActivity::class.java).putExtra("id", audio.id!!).putExtra("audio", true)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertTrue(PlayerService.player!!.isPlaying)
        assertEquals(1, PlayerService.currentPosition)
        val serviceIntent = shadowOf(library.app).nextStartedService
        val service = Robolectric.buildService(PlayerService::class.java, serviceIntent).create().startCommand(0, 1).get()
        val nm = library.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        println(shadowOf(service).lastForegroundNotification)
        println(activity.findViewById<android.widget.TextView>(R.id.itemName).text)
        println(PlayerService.player!!.equalizer.numberOfBands.toString() + " " + PlayerService.player!!.equalizer.numberOfPresets + " " + PlayerService.player!!.MIN + " " + PlayerService.player!!.MAX)
    }
}
