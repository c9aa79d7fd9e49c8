package daltevo.free.applications.background

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.IBinder
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager

import java.io.File
import java.io.FileOutputStream

import daltevo.free.applications.application.App
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper

/**
 * Copies the media store's audio and video files into the database, then makes the missing video
 * thumbnails; it tells the screens after each step and stops itself when done.
 */
class VideoFinderService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val mediaHelper = MediaHelper((application as App).daoSession)
        Thread {
            readMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaHelper.VIDEO, mediaHelper)
            readMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaHelper.AUDIO, mediaHelper)
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("DATA_UPDATED"))

            for (video in mediaHelper.videos) {
                if (video.thumbnail.isNullOrEmpty()) {
                    makeThumbnail(video, mediaHelper)
                }
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("THUMBNAIL_UPDATED"))
            stopSelf(startId)
        }.start()
        return Service.START_NOT_STICKY
    }

    private fun readMedia(uri: Uri, type: Int, mediaHelper: MediaHelper) {
        val columns = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE)
        contentResolver.query(uri, columns, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                mediaHelper.insertIfNotExists(Video(null, cursor.getString(1), cursor.getString(0),
                        cursor.getLong(2), cursor.getLong(3), null, type))
            }
        }
    }

    private fun makeThumbnail(video: Video, mediaHelper: MediaHelper) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(video.data)
            val frame = retriever.frameAtTime ?: return
            val file = File(filesDir, "thumbnail_" + video.id + ".jpg")
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            video.thumbnail = file.path
            mediaHelper.update(video)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
    }
}
