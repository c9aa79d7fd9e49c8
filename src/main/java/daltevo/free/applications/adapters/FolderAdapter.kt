/*
 * Backs a RecyclerView that shows either folders or the videos of one folder, chosen by the
 * constructor's type, with an ad row at every 16th position. setFolders or setFolderVideos builds
 * the row list, which the view type, creation and binding methods then read by position. Tapping a
 * folder hands it back to the fragment, and tapping a video starts the player. A video's menu
 * shares, renames or deletes it, and rename and delete change the file on disk and the database
 * entry before the row is refreshed. Both lists are lateinit, so the list for the active mode must
 * be set before the RecyclerView asks for its size.
 */
package daltevo.free.applications.adapters

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.util.concurrent.TimeUnit

import daltevo.free.applications.R
import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.activities.PlayerActivity
import daltevo.free.applications.ad.AdManager
import daltevo.free.applications.adapters.data.DataSetForFolder
import daltevo.free.applications.adapters.data.DataSetForFolderVideo
import daltevo.free.applications.application.App
import daltevo.free.applications.background.BackgroundPlayer
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper
import daltevo.free.applications.fragments.FoldersFragment
import daltevo.free.applications.models.FolderData
import daltevo.free.applications.utils.Helper

class FolderAdapter(val type: Int, val fragment: FoldersFragment, val mainActivity: MainActivity,
                    val mediaHelper: MediaHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the list for the active mode is ever assigned, and reading the other one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var folders: ArrayList<DataSetForFolder>
    lateinit var videos: ArrayList<DataSetForFolderVideo>

    /**
     * These are compared with type: 0 selects the folder list and any other value reads the video
     * list, while video rows are bound only when type equals 1.
     */
    private var folder = 0
    private var video = 1

    /**
     * Builds a fresh list with an ad slot (type 0) at every index divisible by 16 and data rows
     * (type 1) elsewhere, so each block of 16 rows holds 15 folders and one ad row is added per 15.
     * For 31 folders the range is 0..33, which gives 34 rows with ads at 0, 16 and 32. An empty
     * input still yields one ad row.
     */
    fun setFolders(folderData: List<FolderData>) {

        folders = ArrayList()
        var dataIndex = 0

        for (it in 0..(folderData.size + folderData.size / 15)) {

            if (it % 16 == 0) {
                folders.add(DataSetForFolder(DataSetForFolder.TYPE_AD, null))
            } else {
                folders.add(DataSetForFolder(DataSetForFolder.TYPE_DATA, folderData[dataIndex]))
                dataIndex++
            }
        }
        notifyDataSetChanged()
    }

    /**
     * This uses the same layout as setFolders but holds Video entries; 20 videos give the range
     * 0..21, which is 22 rows with ads at 0 and 16.
     */
    fun setFolderVideos(folderData: List<Video>) {

        videos = ArrayList()
        var dataIndex = 0

        for (it in 0..(folderData.size + folderData.size / 15)) {

            if (it % 16 == 0) {
                videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_AD, null))
            } else {
                videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_DATA, folderData[dataIndex]))
                dataIndex++
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (type == folder) {
            folders.size
        } else {
            videos.size
        }
    }

    /**
     * The stored row type becomes the view type, so onCreateViewHolder can tell ad rows from data
     * rows without looking at the lists again.
     */
    override fun getItemViewType(position: Int): Int {
        return if (type == folder) {
            folders[position].type
        } else {
            videos[position].type
        }
    }

    /**
     * TYPE_DATA is a data row and any other view type is an ad row. The banner is attached once at
     * creation, so ad rows have nothing to bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (type == folder) {
            if (viewType == DataSetForFolder.TYPE_DATA) {
                return FolderViewHolder(View.inflate(parent.context, R.layout.recycler_folder_view, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                })
            } else {
                return AdViewHolder(View.inflate(parent.context, R.layout.recycler_ad_view, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    (this as LinearLayout).addView(AdManager.getFolderBannerAd(fragment.activity as MainActivity))
                })
            }
        } else {
            if (viewType == DataSetForFolderVideo.TYPE_DATA) {
                return VideoViewHolder(View.inflate(parent.context, R.layout.recycler_video_view, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                })
            } else {
                return AdViewHolder(View.inflate(parent.context, R.layout.recycler_ad_view, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    (this as LinearLayout).addView(AdManager.getFolderBannerAd(fragment.activity as MainActivity))
                })
            }
        }
    }

    /**
     * Ad rows are skipped here, and the !! calls rely on every TYPE_DATA row carrying a non-null
     * entry, as both set methods guarantee.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (type == folder) {
            if (folders[position].type == DataSetForFolder.TYPE_DATA) {
                (holder as FolderViewHolder).count.text = folders[position].data!!.videos.size.toString()
                holder.name.text = folders[position].data!!.name
            }
        }

        if (type == video) {
            if (videos[position].type == DataSetForFolderVideo.TYPE_DATA) {
                holder as VideoViewHolder
                holder.name.text = videos[position].data!!.name
                showVideoDetails(videos[position].data!!, holder.image, holder.duration, holder.size)

            }
        }
    }


    /**
     * The click handler reads adapterPosition when the tap happens, so it picks the row now at
     * that position even if the holder was bound to another one earlier.
     */
    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var count: TextView = itemView.findViewById(R.id.videosCount)
        var name: TextView = itemView.findViewById(R.id.name)

        init {
            itemView.setOnClickListener {
                fragment.showVideos(folders[adapterPosition].data!!, adapterPosition)
            }
        }
    }

    /**
     * One listener serves both the options icon and the whole row, and it tells them apart by
     * comparing the clicked view with options.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View) {

            if (v == options) {
                // The popup is anchored to the options icon, and each menu action looks up the row
                // at the moment the item is chosen.
                val popupMenu = PopupMenu(mainActivity, options)
                popupMenu.inflate(R.menu.file_menu)
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.menuShare -> shareVideo(videos[adapterPosition].data!!)
                        R.id.menuRename -> renameVideo(videos[adapterPosition].data!!, adapterPosition)
                        R.id.menuDelete -> deleteFile(videos[adapterPosition].data!!, adapterPosition)
                    }
                    true
                }
                popupMenu.show()
            } else {
                // A running BackgroundPlayer service is stopped before PlayerActivity is opened
                // with the video's id and the video flag.
                if (BackgroundPlayer.isRunning) {
                    mainActivity.stopService(Intent(mainActivity, BackgroundPlayer::class.java))
                }
                val intent = Intent(fragment.activity as MainActivity, PlayerActivity::class.java)
                intent.putExtra("id", videos[adapterPosition].data!!.id)
                intent.putExtra("video", true)
                // With CLEAR_TOP, if a PlayerActivity is already on the back stack, the activities
                // above it are cleared and that instance receives the intent.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.startActivity(intent)
            }
        }

        var image: ImageView = itemView.findViewById(R.id.imag)
        var name: TextView = itemView.findViewById(R.id.name)
        var duration: TextView = itemView.findViewById(R.id.duration)
        var size: TextView = itemView.findViewById(R.id.size)
        var options: ImageView = itemView.findViewById(R.id.options)

        init {
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

    }

    /**
     * The work is posted to a Handler on the calling thread's looper, so it runs after the current
     * menu callback returns. It builds an ACTION_SEND intent with the content Uri that Helper
     * resolves from the file path, and a toast replaces the chooser when no app can handle it.
     */
    fun shareVideo(video: Video) {

        Handler().post {
            val uriPath = Helper.getVideoContentUriFromFilePath(mainActivity, video.data)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title")
            shareIntent.type = "video/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriPath))
            try {
                fragment.startActivity(Intent.createChooser(shareIntent, "Upload video via:"))
            } catch (ex: android.content.ActivityNotFoundException) {
                Toast.makeText(mainActivity, "Couldn't find sharing intent for Video Files", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * This holder has no fields because the banner is added to its layout when it is created.
     */
    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Without write permission, this asks for read and write access with request code 1 and
     * returns without opening the dialog, so the user has to choose Rename again after granting
     * it.
     */
    internal fun renameVideo(video: Video, position: Int) {

        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainActivity,
                    arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 1)

        } else {

            val alertDialog = AlertDialog.Builder(mainActivity)
            alertDialog.setTitle("Enter New Name")
            val input = EditText(mainActivity)
            input.isSingleLine = true
            input.hint = "Type Here..."
            // The field is prefilled with the name up to its last dot, or the whole name without
            // one, so the user edits only the base name.
            input.setText(video.name.substringBeforeLast("."))

            val layout = LinearLayout(mainActivity)
            layout.orientation = LinearLayout.VERTICAL
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(Helper.dpToPx(20), Helper.dpToPx(5), Helper.dpToPx(15), Helper.dpToPx(5))
            input.layoutParams = lp
            input.gravity = Gravity.TOP or Gravity.START
            input.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // setLines and maxLines keep the field to one line even though the input type includes
            // the multi-line flag.
            input.setLines(1)
            input.maxLines = 1
            layout.addView(input, lp)
            alertDialog.setView(layout)

            // Only the base name typed by the user is passed on, and renameFile puts the original
            // extension back.
            alertDialog.setPositiveButton("SAVE") { dialog, which ->
                renameFile(video, input.text.toString(), position)
            }
            alertDialog.setNegativeButton("CANCEL", null)

            val dialog = alertDialog.create()
            val title = TextView(mainActivity)
            title.text = "Enter New Name"
            title.textSize = 18f
            title.setTextColor(Color.BLACK)
            title.setPadding(Helper.dpToPx(16), Helper.dpToPx(8), Helper.dpToPx(16), Helper.dpToPx(8))
            dialog.setCustomTitle(title)
            dialog.show()

            // The buttons are recolored after show(), once the dialog has created them, using the
            // theme's colorSelectTheme attribute.
            val outValue = TypedValue()
            mainActivity.theme.resolveAttribute(R.attr.colorSelectTheme, outValue, true)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(outValue.data)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(outValue.data)

        }
    }

    /**
     * For example, data "/sdcard/Movies/clip.mp4" with newName "trip" becomes
     * "/sdcard/Movies/trip.mp4". A missing source, an existing target or a failed rename each stop
     * with a toast, and the Video entry changes only after the file has moved.
     */
    private fun renameFile(video: Video, newName: String, position: Int) {

        val file = File(video.data)
        val parent = file.parentFile
        val name = file.name
        val extension = getFileExtension(file)
        val currentFile = File(parent, name)
        // The extension comes from the old name, so typing "trip.mkv" for "clip.mp4" gives
        // "trip.mkv.mp4".
        val renameTo = "$newName$extension"
        val newFile = File(parent, renameTo)

        if (!currentFile.exists()) {
            Toast.makeText(mainActivity, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
            return
        }
        if (newFile.exists()) {
            Toast.makeText(mainActivity, "This Name Already Exists", Toast.LENGTH_SHORT).show()
            return
        }

        if (currentFile.renameTo(newFile)) {

            video.name = newFile.name
            video.data = newFile.path
            // This helper is built from the App's daoSession. The row is refreshed only when the
            // database update reports success, even though the file has already been renamed by
            // then.
            val mediaHelper = MediaHelper((mainActivity.application as App).daoSession)
            val updated = mediaHelper.update(video)

            if (updated) {
                notifyItemChanged(position)
            }

        } else {
            Toast.makeText(mainActivity, "Couldn't rename file!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This returns the text from the last dot, so "clip.mp4" gives ".mp4". A name with no dot
     * gives "".
     */
    private fun getFileExtension(file: File): String {
        val fileName = file.name
        return try {
            // With no dot, lastIndexOf returns -1 and substring throws, which the catch turns into
            // "". A name such as ".nomedia" returns the whole name.
            fileName.substring(fileName.lastIndexOf("."))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The permission gate works as in renameVideo, and the dialog appears only once write access
     * is held.
     */
    internal fun deleteFile(video: Video, position: Int) {

        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainActivity,
                    arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 1)
        } else {


            val alertDialog = AlertDialog.Builder(mainActivity)
            alertDialog.setMessage("Are you sure you want to delete \"" + video.name + "\" from your device?")
            // The buttons are swapped from the usual order: the positive "Cancel" only closes the
            // dialog, and the negative "Delete" runs the deletion.
            alertDialog.setPositiveButton("Cancel", null)
            alertDialog.setNegativeButton("Delete"
            ) { dialog, _ ->
                try {

                    val fileToDelete = File(video.data)
                    // The file is removed first, and the database row is deleted only if that
                    // succeeds. A database failure leaves the row on screen while the file is
                    // gone.
                    if (fileToDelete.delete()) {
                        // Update DB
                        val mediaHelper = MediaHelper((mainActivity.application as App).daoSession)
                        val deleted = mediaHelper.delete(video)
                        if (deleted) {
                            // After removal, every later row moves down one position, so later ad
                            // rows no longer sit on multiples of 16 until setFolderVideos runs
                            // again.
                            notifyItemRemoved(position)
                            videos.removeAt(position)
                        }

                    } else {
                        Toast.makeText(mainActivity, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(mainActivity, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }
            val dialog = alertDialog.create()
            dialog.show()

            val outValue = TypedValue()
            mainActivity.theme.resolveAttribute(R.attr.colorSelectTheme, outValue, true)
            // The negative button is "Delete" here, so both buttons get the same theme color.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(outValue.data)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(outValue.data)
        }
    }

    companion object {
        /**
         * Fills a video row's duration, thumbnail and size; VideosAdapter's rows use it too.
         */
        fun showVideoDetails(video: Video, image: ImageView, duration: TextView, size: TextView) {
            // The minutes are the whole minutes, and the seconds are what is left over. For
            // example, 125000 ms gives 2 and 125 - 120 = 5, written as "2 min5 sec" because no
            // space follows " min".
            val time = StringBuilder()
            time.append(TimeUnit.MILLISECONDS.toMinutes(video.duration))
                    .append(" min")
                    .append(TimeUnit.MILLISECONDS.toSeconds(video.duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(video.duration)))
                    .append(" sec")

            duration.text = time.toString()

            // A null or empty thumbnail path falls back to the default drawable, and any other
            // value is loaded as a Uri.
            if (video.thumbnail != null
                    && video.thumbnail != ""
            )
                image.setImageURI(Uri.parse(video.thumbnail))
            else
                image.setImageResource(R.drawable.ic_default_music)

            // The size in bytes is divided by 1048576 and formatted to two decimals in the default
            // locale, so 5242880 bytes gives "5.00 MB".
            size.text = String.format("%.2f", video.size.toDouble() / (1024 * 1024)) + " MB"
        }
    }
}
