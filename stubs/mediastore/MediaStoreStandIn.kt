/*
 * Stand-in for the platform media store, which a Robolectric run lacks: a ContentProvider that
 * a run registers for the authority "media". Its rows are the files the run adds; like the real
 * store it keeps a row after its file is gone. It answers queries on the video and audio media
 * Uris with the asked columns (_id, _data, _display_name, duration, _size) and knows one
 * selection, "_data=?".
 */
package mediastore

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

import java.io.File

class MediaStoreStandIn : ContentProvider() {

    private class Row(val file: File, val durationMs: Long, val video: Boolean)

    private val rows = ArrayList<Row>()

    fun add(file: File, durationMs: Long, video: Boolean) {
        rows.add(Row(file, durationMs, video))
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val video = uri.pathSegments.contains("video")
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE)
        val cursor = MatrixCursor(columns)
        rows.forEachIndexed { index, row ->
            if (row.video == video && (selectionArgs == null || row.file.path == selectionArgs[0])) {
                cursor.addRow(columns.map {
                    when (it) {
                        MediaStore.MediaColumns._ID -> index + 1L
                        MediaStore.MediaColumns.DATA -> row.file.path
                        MediaStore.MediaColumns.DISPLAY_NAME -> row.file.name
                        MediaStore.MediaColumns.DURATION -> row.durationMs
                        MediaStore.MediaColumns.SIZE -> row.file.length()
                        else -> null
                    }
                })
            }
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
}
