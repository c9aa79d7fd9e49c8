/*
 * Handles the broadcasts from the playback notification's buttons and acts on the player held by
 * PlayerService: it seeks by ten seconds, toggles play and pause, or brings a player screen to the
 * front.
 */
package daltevo.free.applications.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import daltevo.free.applications.activities.OutSidePlayerActivity
import daltevo.free.applications.activities.PlayerActivity
import daltevo.free.applications.background.PlayerService

/**
 * The notification's buttons: rewind and forward 10 s, play/pause, and back to the player.
 */
class MediaButtonReceivers : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // With no player alive, every action is dropped, so a press that arrives after teardown
        // does nothing.
        val player = PlayerService.player ?: return
        when (intent.action) {
            "rewind" -> player.rewind(10000)
            "forward" -> player.forward(10000)
            "play_pause" -> {
                if (player.isPlaying) player.pause() else player.start()
                // PlayerTest expects the posted notification's play/pause icon to follow the new
                // state after this broadcast.
                context.sendBroadcast(Intent("Update_Notification"))
            }
            "open_player" -> {
                val activity = if (PlayerService.isOutSide) OutSidePlayerActivity::class.java else PlayerActivity::class.java
                context.startActivity(Intent(context, activity)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
        }
    }
}
