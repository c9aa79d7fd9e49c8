/*
 * Turns the stored videos into a two-level browser. updateViews reads every video from MediaHelper
 * and groups them by parent directory name into FolderData entries. One adapter lists those
 * folders and a second lists the videos of the chosen folder. Text typed in the search box goes to
 * search, which filters the folder list or the open folder's videos, depending on the isVideosOpen
 * flag and position index kept on MainActivity. showVideos and closeVideos set and clear that
 * shared state.
 */
package daltevo.free.applications.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText

import daltevo.free.applications.R
import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.adapters.FolderAdapter
import daltevo.free.applications.application.App
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper
import daltevo.free.applications.models.FolderData

class FoldersFragment : Fragment() {

    /**
     * Rebuilt from scratch by each updateViews call; MainActivity.position holds an index into
     * this list.
     */
    private lateinit var folders: ArrayList<FolderData>
    private lateinit var mediaFiles: List<Video>
    private lateinit var layout: View
    private lateinit var mediaHelper: MediaHelper
    private lateinit var folderAdapter: FolderAdapter
    private lateinit var videoAdapter: FolderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_folders, container, false)

        // Any exception here, such as the activity not being a MainActivity, is swallowed and the
        // keyboard setting is skipped.
        try {
            (activity as MainActivity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
        }

        // Throws if the fragment is not attached to an activity.
        val daoSession = (activity!!.application as App).daoSession
        mediaHelper = MediaHelper(daoSession)

        // An exception anywhere in this block is swallowed, and every step after the failing one
        // is skipped.
        try {
            // The two adapters differ only in their first argument; below, folderAdapter receives
            // folder lists and videoAdapter the videos of one folder.
            folderAdapter = FolderAdapter(0, this, activity as MainActivity, mediaHelper)
            videoAdapter = FolderAdapter(1, this, activity as MainActivity, mediaHelper)
            layout.findViewById<RecyclerView>(R.id.foldersContainer).adapter = folderAdapter
            layout.findViewById<RecyclerView>(R.id.videosContainer).adapter = videoAdapter
            // Must follow the adapter creation, because updateViews calls
            // folderAdapter.setFolders.
            updateViews()
            folderAdapter.setFolders(folders)
            // updateViews does not notify the adapter, so the refresh happens here.
            folderAdapter.notifyDataSetChanged()

            layout.findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(search: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(search: Editable) {
                    // Clearing the box passes null, which restores the unfiltered list instead of
                    // matching against an empty string.
                    if (search.isNotEmpty()) {
                        this@FoldersFragment.search(search.toString())
                    } else {
                        this@FoldersFragment.search(null)
                    }
                }
            })

        } catch (e: Exception) {
        }

        return layout
    }

    fun search(search: String?) {
        if (search == null) {
            if (!(activity as MainActivity).isVideosOpen) {
                folderAdapter.setFolders(folders)
                folderAdapter.notifyDataSetChanged()
            } else {
                // A position of -1 means no folder is open, so there is nothing to restore.
                if ((activity as MainActivity).position != -1) {
                    videoAdapter.setFolderVideos((folders[(activity as MainActivity).position].videos))
                }
            }
        } else {

            if (!(activity as MainActivity).isVideosOpen) {
                // Matching is a case-insensitive substring test; for example "cam" keeps a folder
                // named "Camera".
                var foldersCopy = arrayListOf<FolderData>()
                for (folder in folders) {
                    if (folder.name.toLowerCase().contains(search.toLowerCase())) {
                        foldersCopy.add(folder)
                    }
                }
                folderAdapter.setFolders(foldersCopy)
                folderAdapter.notifyDataSetChanged()

            } else {
                if ((activity as MainActivity).position != -1) {
                    var videosCopy = arrayListOf<Video>()
                    // Filtering builds copies and never changes folders, so the index recorded by
                    // showVideos still points at the open folder.
                    val folder = folders[(activity as MainActivity).position]
                    for (video in folder.videos) {
                        if (video.name.toLowerCase().contains(search.toLowerCase())) {
                            videosCopy.add(video)
                        }
                    }

                    videoAdapter.setFolderVideos(videosCopy)
                }
            }
        }

    }

    fun updateViews() {
        mediaFiles = mediaHelper.videos
        folders = arrayListOf()

        // Group videos by the name of their parent directory
        for (mediaFile: Video in mediaFiles) {

            // For "/storage/DCIM/Camera/a.mp4" the second-to-last element is "Camera". A path with
            // no slash yields index -1 and throws.
            val elements = mediaFile.data.split("/")
            val newFolder = elements.get(elements.size - 2)
            var folderExists = false
            var folderIndex = -1

            // Matching is by name alone, so same-named directories under different parents merge
            // into one FolderData.
            for (i in 0 until folders.size) {
                if (folders.get(i).name == newFolder) {
                    folderIndex = i
                    folderExists = true
                    break
                }
            }

            if (!folderExists) {
                val folder = FolderData(newFolder)
                folder.videos.add(mediaFile)
                folders.add(folder)
            } else {
                if (folderIndex != -1) {
                    folders.get(folderIndex).videos.add(mediaFile)
                }
            }
        }

        // The adapter is not notified here; the caller does that.
        folderAdapter.setFolders(folders)

    }

    /**
     * Records the open state and the folder's index in folders on the activity so search knows
     * which list to filter; the row position the adapter passes counts its ad rows too.
     */
    fun showVideos(folderData: FolderData, position: Int) {
        // Shows the videos list on top of the folder list.
        layout.findViewById<View>(R.id.videosContainer).visibility = View.VISIBLE
        videoAdapter.setFolderVideos(folderData.videos)
        (activity as MainActivity).isVideosOpen = true
        (activity as MainActivity).position = folders.indexOf(folderData)
    }

    fun closeVideos() {
        // Resetting position to -1 makes search filter folders again.
        layout.findViewById<View>(R.id.videosContainer).visibility = View.GONE
        (activity as MainActivity).isVideosOpen = false
        (activity as MainActivity).position = -1
    }
}
