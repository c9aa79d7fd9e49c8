/*
 * Feeds a RecyclerView with audio rows, either with a banner ad slot placed every 16th position or
 * without ads, and handles each row's taps. setAudios or setAudiosNoAds must run before the
 * adapter is queried, because getItemCount and getItemViewType read the lateinit audios list that
 * they build. Tapping a row stops BackgroundPlayer if it is running and opens PlayerActivity with
 * the item's id and a mediaType extra. The overflow menu leads to share, rename or delete. Rename
 * and delete change the file on disk first, then the MediaHelper record, and refresh the row only
 * after both succeed.
 */
package daltevo.free.applications.adapters

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import java.io.File
import daltevo.free.applications.R
import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.activities.PlayerActivity
import daltevo.free.applications.ad.AdManager
import daltevo.free.applications.adapters.data.DataSetForAudioVideo
import daltevo.free.applications.application.App
import daltevo.free.applications.background.BackgroundPlayer
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper
import daltevo.free.applications.utils.Helper

open class AudioAdapter(val context: Context, val mediaHelper: MediaHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //The Player Extra And Share Type Of The Rows; VideosAdapter Shows Videos
    protected open val mediaType = "audio"

    //Holds The Adapter Items, Ad Slots Included
    lateinit var audios: ArrayList<DataSetForAudioVideo>

    //Sets The Adapter Data
    fun setAudios(videosList: List<Video>) {
        val audios = ArrayList<DataSetForAudioVideo>()
        //Every 16th Slot Is An Ad, So One Ad Slot Is Needed Per 15 Audios
        val numberOfAdView = videosList.size / 15
        var videosIndex: Int = 0

        // The range is inclusive, so it gives size + n + 1 slots, where n is numberOfAdView,
        // because index 0 is an ad too. For example, 15 audios give n = 1 and slots 0..16, with
        // ads at 0 and 16 and audios at 1..15. With 16 audios the slots are 0..17, and the last
        // audio sits at 17. An empty list yields a single ad slot.
        for (index in 0..(videosList.size + numberOfAdView)) {
            if (index % 16 == 0) {
                // TYPE_AD marks an ad slot with no data; TYPE_DATA marks an audio row whose data is
                // non-null.
                audios.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_AD, null))
            } else {
                val dataSet = DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[videosIndex])
                audios.add(dataSet)
                // videosIndex moves only on data slots, so it counts audios separately from the
                // slot position.
                videosIndex++
            }
        }
        this.audios = audios
    }

    /**
     * Builds only data items, so adapter positions equal indices in videosList.
     */
    fun setAudiosNoAds(videosList: List<Video>) {
        val audios = ArrayList<DataSetForAudioVideo>()

        for (index in videosList.indices) {
            audios.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[index]))
        }
        this.audios = audios
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, which is the item's type; any value other than
        // TYPE_DATA gets an ad row.
        if (viewType == DataSetForAudioVideo.TYPE_DATA) {
            val view = View.inflate(parent.context, R.layout.recycler_audio_view, null)
            // Inflating with a null parent leaves the view without layout params, so a full-width,
            // wrap-height set is given here.
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.layoutParams = layoutParams
            return ViewHolder(view)
        } else {
            val view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.layoutParams = layoutParams
            // Every ad holder creates its own banner, which starts loading at once. The cast below
            // requires the root of recycler_ad_view to be a LinearLayout.
            val adView = AdManager.getBannerAd(context)
            (view as LinearLayout).addView(adView)
            return AdViewHolder(view)
        }
    }


    override fun getItemCount(): Int {
        return audios.size
    }

    override fun getItemViewType(position: Int): Int {
        // The !! throws on a null type; both setAudios and setAudiosNoAds always set one.
        return audios[position].type!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Ad holders need no binding, since their banner was attached when the holder was created.
        if (audios[position].type == DataSetForAudioVideo.TYPE_DATA) {
            val audioHolder = holder as ViewHolder
            val data = audios[position].data!!
            audioHolder.name.text = data.name
        }
    }


    //Inner ViewHolder Class For The Adapter
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var name: TextView
        var options: ImageView

        init {
            name = itemView.findViewById(R.id.name)
            options = itemView.findViewById(R.id.options)

            // One listener serves both the options icon and the whole row, and onClick tells them
            // apart by comparing the clicked view with options.
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (v == options) {

                val menu = PopupMenu(context, options)
                menu.inflate(R.menu.file_menu)
                menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when (item.itemId) {
                            // adapterPosition is read when the menu item is chosen, not when the
                            // holder was bound. The !! on data holds because only TYPE_DATA rows
                            // get this holder.
                            R.id.menuShare -> shareVideo(audios[adapterPosition].data!!)
                            R.id.menuRename -> renameVideo(audios[adapterPosition].data!!, adapterPosition)
                            R.id.menuDelete -> deleteFile(audios[adapterPosition].data!!, adapterPosition)
                        }
                        return true
                    }
                })
                menu.show()
            } else {
                //Stop The Background Player If It Is Running
                if (BackgroundPlayer.isRunning) {
                    // stopService is sent only while BackgroundPlayer.isRunning reports the
                    // service as active.
                    context.stopService(Intent(context, BackgroundPlayer::class.java))
                }

                //Start The Player Activity With The Audio Id
                val intent = Intent(context, PlayerActivity::class.java)
                intent.putExtra("id", audios[adapterPosition].data!!.id!!)
                // The extra's key is the mediaType string itself, "audio" here, with the value
                // true. A subclass that overrides mediaType therefore sends a different key.
                intent.putExtra(mediaType, true)
                // If PlayerActivity is already in the task, CLEAR_TOP removes the activities above
                // it instead of stacking a second copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            }
        }
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //Share Selected Audio Using The Android OS
    internal fun shareVideo(video: Video) {
        /**
         * Handler() binds to the calling thread's Looper, so the share runs after the current menu
         * callback returns.
         */
        val handler = Handler()
        val runnable = object : Runnable {
            override fun run() {
                //Getting The Media Store URI Of The File
                val store = if (mediaType == "video") MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                // Picks the Video or Audio MediaStore collection by mediaType, then Helper turns
                // the file path into a content URI within it.
                val data = Uri.parse(Helper.getVideoContentUriFromFilePath(context, video.data, store))

                //Creating Share Intent
                val share = Intent(Intent.ACTION_SEND)
                share.setType("$mediaType/*")
                share.putExtra(Intent.EXTRA_STREAM, data)

                //Letting The User Choose An Activity That Can Handle This Intent
                try {
                    context.startActivity(Intent.createChooser(share, "Share Sound File"))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "Couldn't find sharing intent for Audio Files", Toast.LENGTH_LONG).show()
                }

            }
        }
        handler.post(runnable)
    }

    internal fun renameVideo(video: Video, position: Int) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only write access is checked, but read and write are both requested. The cast
            // requires the context to be a MainActivity. Because this returns at once, the user
            // must choose rename again after granting.
            ActivityCompat.requestPermissions(context as MainActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }

        //Dialog Builder
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Enter New Name")

        //EditText In The Dialog
        val editText = EditText(context)
        editText.isSingleLine = true
        editText.hint = "Type Here..."
        // Strips the extension: "song.mp3" becomes "song"; a name without a dot stays whole.
        editText.setText(video.name.substringBeforeLast("."))

        //Different Layout Params And Margins For EditText
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(Helper.dpToPx(20), Helper.dpToPx(5), Helper.dpToPx(15), Helper.dpToPx(5))
        editText.layoutParams = layoutParams
        editText.gravity = Gravity.TOP or Gravity.START
        editText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        editText.setLines(1)
        editText.maxLines = 1
        linearLayout.addView(editText, layoutParams)
        builder.setView(linearLayout)

        //Setting Positive Negative Buttons For Dialog
        builder.setPositiveButton("SAVE", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // Passes the typed text as it is; renameFile adds the old file's extension back.
                renameFile(video, editText.text.toString(), position)
            }
        })
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton("CANCEL", null)

        val dialog = builder.create()

        //Title TextView
        val textView = TextView(context)
        textView.text = "Enter New Name"
        textView.textSize = 18f
        textView.setTextColor(Color.BLACK)
        textView.setPadding(Helper.dpToPx(16), Helper.dpToPx(8), Helper.dpToPx(16), Helper.dpToPx(8))
        dialog.setCustomTitle(textView)
        // An AlertDialog's buttons exist only after show, so the colouring below must come after
        // this call.
        dialog.show()

        //Applying Theme Accent Color To The Button Text Color
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, typedValue, true)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(typedValue.data)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(typedValue.data)
    }

    //Rename The File Using This Method
    private fun renameFile(video: Video, newName: String, position: Int) {
        //Old Path Of The File
        val path = video.data
        val oldFile = File(path)
        val folder = oldFile.parentFile
        val oldFileName = oldFile.name
        val extension = getFileExtension(oldFile)
        val oldFileObj = File(folder, oldFileName)
        // For example, data "/music/song.mp3" with newName "track" gives "/music/track.mp3", in
        // the same folder.
        val newFileObj = File(folder, "$newName$extension")

        /*
         * Checking Before Renaming
         */
        if (!oldFileObj.exists()) {
            Toast.makeText(context, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
            return
        } else if (newFileObj.exists()) {
            Toast.makeText(context, "This Name Already Exists", Toast.LENGTH_SHORT).show()
            return
        }

        /*
         *    Renaming The File
        */
        val status = oldFileObj.renameTo(newFileObj)
        if (!status) {
            Toast.makeText(context, "Couldn't rename file!", Toast.LENGTH_SHORT).show()
        } else {
            // The Video is updated in memory before the database write, so the rebound row shows
            // the new name.
            video.name = newFileObj.name
            video.data = newFileObj.path

            val appInstance = context.applicationContext as App
            val daoSession = appInstance.daoSession
            val mediaHelper = MediaHelper(daoSession)

            if (mediaHelper.update(video)) {
                // notifyItemChanged rebinds the row at the position captured when the menu item
                // was chosen.
                notifyItemChanged(position)
            }
        }
    }

    //Getting Extension Of The File
    private fun getFileExtension(file: File): String {
        // Any exception, not only the no-dot case, yields an empty extension.
        return try {
            val name = file.name
            // The extension with its dot; with no dot, lastIndexOf gives -1, substring throws and
            // there is none: renaming "song" to "track" gives "track".
            name.substring(name.lastIndexOf("."))
        } catch (e: Exception) {
            ""
        }
    }

    internal fun deleteFile(video: Video, position: Int) {
        // Uses the same permission gate as renameVideo: it requests, returns, and needs the user
        // to choose delete again.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as MainActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }

        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setMessage("Are you sure you want to delete \"" + video.name + "\" from your device?")

        //Cancel And Delete Buttons
        alertDialogBuilder.setPositiveButton("Cancel", null)
        alertDialogBuilder.setNegativeButton("Delete", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                try {
                    val path = video.data
                    // The file is deleted before the record, so if the file delete fails, both the
                    // record and the row stay.
                    if (File(path).delete()) {

                        val appInstance = context.applicationContext as App
                        val daoSession = appInstance.daoSession
                        val mediaHelper = MediaHelper(daoSession)

                        if (mediaHelper.delete(video)) {
                            // The row leaves the list only when both the file and the database
                            // record are gone.
                            notifyItemRemoved(position)
                            audios.removeAt(position)
                        }

                    } else Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }

            }
        })

        //Show The Dialog
        val dialog = alertDialogBuilder.create()
        dialog.show()

        //Applying Theme Accent Color To The Button Text Color
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, typedValue, true)

        // The negative button is Delete and the positive is Cancel, and both get the theme's
        // colorSelectTheme value.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(typedValue.data)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(typedValue.data)
    }

}
