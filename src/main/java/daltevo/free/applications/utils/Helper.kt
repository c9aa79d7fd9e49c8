package daltevo.free.applications.utils

import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.provider.MediaStore

import java.io.File

object Helper {

    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    fun dpToPx(dp: Int): Int {
        return Math.round(dp * Resources.getSystem().displayMetrics.density)
    }

    /**
     * The media store's content Uri of the video (or, given the audio store's uri, the audio) at
     * filePath, or a file Uri when the store has no row for it.
     */
    fun getVideoContentUriFromFilePath(context: Context, filePath: String, uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI): String {
        context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media._ID),
                MediaStore.Video.Media.DATA + "=?", arrayOf(filePath), null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return ContentUris.withAppendedId(uri, cursor.getLong(0)).toString()
            }
        }
        return Uri.fromFile(File(filePath)).toString()
    }
}
