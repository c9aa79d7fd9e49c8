package daltevo.free.applications.activities

import android.content.Intent
import android.view.View

import com.github.nisrulz.sensey.TouchTypeDetector

import kotlinx.android.synthetic.main.activity_player.*

import daltevo.free.applications.background.PlayerService
import daltevo.free.applications.player.Player

/**
 * Plays the video or audio file that another app opens with a VIEW intent; it has no playlist.
 */
class OutSidePlayerActivity : PlayerActivity() {

    override fun touchListener(): TouchTypeDetector.TouchTypListener = TouchTypeListener(this)

    override fun open(intent: Intent) {
        playlistButton.visibility = View.GONE
        val uri = intent.data
        if (uri == null) {
            showPlaying()
            return
        }
        PlayerService.isOutSide = true
        PlayerService.videoUri = uri
        PlayerService.videos = null
        PlayerService.currentPosition = -1
        start(Player(this, uri))
    }

    override fun isAudio() = (intent.type ?: contentResolver.getType(PlayerService.videoUri!!))?.startsWith("audio") == true
}
