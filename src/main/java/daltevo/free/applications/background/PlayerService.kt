/*
 * Runs a foreground service that shows a custom notification with rewind, play/pause, forward and
 * open-player buttons for a shared player, and pauses playback when a headset is unplugged.
 * Playback state lives in companion-object fields that other code reads and writes, so the player
 * must be set before the service starts. onStartCommand registers both receivers and posts the
 * notification, and each rebuild reads player, videos and currentPosition. onDestroy and
 * onTaskRemoved unregister the receivers, release the player and reset the shared fields to their
 * defaults.
 */
package daltevo.free.applications.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.RemoteViews

import daltevo.free.applications.R
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.player.Player
import daltevo.free.applications.receivers.MediaButtonReceivers

class PlayerService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Kept as fields so the same instances that were registered can be unregistered later.
     */
    private val musicReceiver = MusicIntentReceiver()

    private val updateReceiver = UpdateNotificationReceiver()


    /**
     * Each unregister has its own try because unregisterReceiver throws when the receiver is not
     * registered, for example after onTaskRemoved already removed it. The field resets sit after
     * player!!, so they run only when player is non-null.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(musicReceiver)
        }catch (e:Exception){

        }
        try {
            unregisterReceiver(updateReceiver)
        }catch (e:Exception){

        }
        try {
            player!!.release()
            player = null
            currentPosition = -1
            isLandScape = false
            isRunning = false
            videoUri = null
            audioVideo = true
            isRepeat = REPEATON
            isOutSide = false
            pauseFromCall = false
            videos = null
        }catch (e:Exception){

        }

        super.onDestroy()
    }

    /**
     * Uses the same ON_GOING id as the later notify calls, so those calls replace this
     * notification instead of adding new ones. START_NOT_STICKY means the system does not recreate
     * the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        //This broadcast family is for detecting headphones
        val intentFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        val intentFilter2 = IntentFilter("Update_Notification")
        registerReceiver(musicReceiver, intentFilter)
        registerReceiver(updateReceiver, intentFilter2)



        startForeground(ON_GOING, createPlayBackControls())
        isRunning = true


        return Service.START_NOT_STICKY
    }


    /**
     * Runs when the app's task is removed. It stops BackgroundPlayer if that is running, pauses
     * and releases the player, resets the shared state and takes down the foreground notification.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        try {
            if (BackgroundPlayer.isRunning){
                stopService(Intent(applicationContext, BackgroundPlayer::class.java))
            }

        }catch (e:Exception){

        }
        try {
            unregisterReceiver(musicReceiver)
        }catch (e:Exception){

        }
        try {
            unregisterReceiver(updateReceiver)
        }catch (e:Exception){
        }

        try {
            if (player!!.isPlaying){
                player!!.pause()
            }
            player!!.release()
            player = null
            currentPosition = -1
            isLandScape = false
            isRunning = false
            videoUri = null
            audioVideo = true
            isRepeat = REPEATON
            isOutSide = false
            pauseFromCall = false
            videos = null
            // Removes the notification. Because it follows player!!, it is reached only when
            // player was non-null.
            stopForeground(true)

        }catch (e:Exception){
            Log.e("","")
        }


        super.onTaskRemoved(rootIntent)
    }
    private fun createPlayBackControls():Notification{

        // The result is null when playing from outside the list or when no item is selected. For
        // example, currentPosition 2 reads the file path videos[2].thumbnail, which is decoded
        // further down.
        val thumbnail: String? = if (isOutSide || currentPosition == -1) null else videos!![currentPosition].thumbnail

        val builder = Notification.Builder(this)
                .setTicker("Playing Video")
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false)

        // Category and visibility need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setCategory(Notification.CATEGORY_CALL)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)

        // From API 26, notifications must have a channel. The channel id is the package name, and
        // the sound is cleared so updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            val mChannel = NotificationChannel(packageName, "VIDEO PLAYER", NotificationManager.IMPORTANCE_DEFAULT)
            mChannel.setSound(null,null)

            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(mChannel)


            builder.setChannelId(packageName)
        }

        val remoteView = RemoteViews(packageName, R.layout.notification_layout)

        // While playing, the notification is ongoing, so it can't be swiped away, and it shows a
        // pause icon. While paused, it can be dismissed and shows a play icon.
        if (player!!.isPlaying){

            builder.setOngoing(true)
            remoteView.setImageViewResource(R.id.playPause, R.drawable.ic_pause_b)

        }else {
            builder.setOngoing(false)
            remoteView.setImageViewResource(R.id.playPause, R.drawable.ic_play_b)
        }

        if (thumbnail == null){
            remoteView.setImageViewResource(R.id.image, R.drawable.ic_default_music)

        }else {
            remoteView.setImageViewBitmap(R.id.image, BitmapFactory.decodeFile(thumbnail))
        }




        // Each button gets its own request code and action, so the four PendingIntents stay
        // distinct and each routes to its own handler.
        remoteView.setOnClickPendingIntent(R.id.rewind, generatePendingIntent(1, "rewind"))
        remoteView.setOnClickPendingIntent(R.id.playPause,generatePendingIntent(2,"play_pause"))
        remoteView.setOnClickPendingIntent(R.id.forward,generatePendingIntent(3,"forward"))
        remoteView.setOnClickPendingIntent(R.id.image,generatePendingIntent(4,"open_player"))

        builder.setContent(remoteView)

        return builder.build()
    }

    private fun generatePendingIntent(reqCode:Int, intentAction:String): PendingIntent {
        val intent = Intent()
        intent.action = intentAction
        // From API 26, implicit broadcasts do not reach manifest-declared receivers, so the intent
        // is aimed explicitly at MediaButtonReceivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            intent.setClass(this,MediaButtonReceivers::class.java)
        }
        return PendingIntent.getBroadcast(this, reqCode,intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private inner class MusicIntentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The sticky broadcast that registering delivers is the last event on record, not a new one.
            if (intent.action == Intent.ACTION_HEADSET_PLUG && !isInitialStickyBroadcast) {
                // A state of 0 means unplugged and 1 means plugged. A missing extra gives -1 and
                // falls to the else branch.
                val state = intent.getIntExtra("state", -1)
                when (state) {
                    // On unplug, playback pauses and the notification is rebuilt so its icon
                    // switches to play.
                    0 -> try {
                        if (player != null && player!!.isPlaying) {
                            player!!.pause()
                            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(ON_GOING, createPlayBackControls())
                        }
                    } catch (e: Exception) {

                    }

                    1 -> Log.d("TAG", "Headset is plugged")

                    else -> Log.d("TAG", "I have no idea what the headset state is")
                }
            }
        }
    }
    /**
     * Any "Update_Notification" broadcast rebuilds the notification from the current player state,
     * so the play/pause icon and thumbnail follow changes made elsewhere.
     */
    private inner class UpdateNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("Update Arrived","Update")
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(ON_GOING,createPlayBackControls())

        }
    }

    companion object {

        /**
         * Shared by startForeground and every notify call so they all target one notification.
         */
        val ON_GOING = 1001


        /**
         * currentPosition indexes this list, and -1 means no item is selected.
         */
        var videos:List<Video>? = null
        var isLandScape = false
        var isRunning = false
        var videoUri:Uri? = null
        var audioVideo = true
        var player:Player? = null
        /**
         * Values for isRepeat: REPEATOFF stops, REPEATON is the default, and REPEATONE is the
         * third mode.
         */
        const val REPEATON = 1
        const val REPEATOFF = 0
        const val REPEATONE = 2
        var isRepeat = REPEATON
        var currentPosition = -1
        var pauseFromCall = false
        var isOutSide = false

    }
}
