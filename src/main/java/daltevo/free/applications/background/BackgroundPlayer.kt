package daltevo.free.applications.background

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Runs while the player plays with its screen left; playback itself stays with PlayerService.player.
 */
class BackgroundPlayer : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        isRunning = true
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        isRunning = false
        super.onDestroy()
    }

    companion object {
        var isRunning = false
    }
}
