/*
 * Shows the stored videos in a list that can be searched. onCreateView builds a MediaHelper from
 * the application's daoSession and a VideosAdapter, attaches the adapter to the recycler, and then
 * calls updateViews. updateViews loads a sorted list into mediaFiles. Typing in the search box
 * filters that list by name without loading it again. updateThumbnails changes one video's
 * thumbnail in place and redraws only that row. search and updateThumbnails both read mediaFiles,
 * which updateViews sets.
 */
package daltevo.free.applications.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.pixplicity.easyprefs.library.Prefs

import daltevo.free.applications.R
import daltevo.free.applications.adapters.VideosAdapter
import daltevo.free.applications.application.App
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper

class VideoFragment : Fragment() {
    private lateinit var mediaHelper: MediaHelper
    private lateinit var adapter: VideosAdapter
    /**
     * Holds the list last loaded by updateViews. search filters it, and updateThumbnails edits its
     * items in place.
     */
    private lateinit var mediaFiles: List<Video>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video, container, false)
        mediaHelper = MediaHelper((activity!!.application as App).daoSession)
        adapter = VideosAdapter(context!!, mediaHelper)
        view.findViewById<RecyclerView>(com.videoplayer.potplayer64bit.R.id.recycler).addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
        val recycler: RecyclerView = view.findViewById(com.videoplayer.potplayer64bit.R.id.recycler)
        recycler.adapter = adapter
        updateViews()
        view.findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Empty text passes null, so the full list comes back.
                if (s.isNotEmpty()) {
                    search(s.toString())
                } else {
                    search(null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        return view
    }

    fun updateViews() {
        try {
            // The saved "type" picks the sort, and "order" defaults to true for each sort. A
            // missing or unknown type falls back to mediaHelper.videos.
            mediaFiles = when (Prefs.getInt("type", MediaHelper.TYPE_NULL)) {
                MediaHelper.TYPE_NAME -> mediaHelper.getVideosOrderByName(Prefs.getBoolean("order", true))

                MediaHelper.TYPE_DURATION -> mediaHelper.getVideosOrderByDuration(Prefs.getBoolean("order", true))
                MediaHelper.TYPE_SIZE -> mediaHelper.getVideosOrderBySize(Prefs.getBoolean("order", true))
                else -> mediaHelper.videos

            }
            adapter.setVideos(mediaFiles)
            // The whole list is replaced, so every row is redrawn.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    fun updateThumbnails(id: Long, img: String) {
        try {
            // If no video has this id, video[0] throws, the catch prints the error, and nothing
            // changes.
            val video = mediaFiles.filter { it.id == id }
            val position = mediaFiles.indexOf(video[0])
            mediaFiles[position].thumbnail = img
            // Redraws only the adapter row whose data is the matched video.
            adapter.notifyItemChanged(adapter.audios.indexOfFirst { it.data == video[0] })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Bulk thumbnail updates are ignored.
    fun updateThumbnails(ids: LongArray, imgs: Array<String>) {

    }


    fun search(search: String?) {
        if (search == null) {
            adapter.setVideos(mediaFiles)
            adapter.notifyDataSetChanged()
            return
        }
        // Matches substrings without regard to case, so "cat" matches "My Cat". Each call filters
        // the full mediaFiles again rather than the previous result.
        val list: List<Video> = mediaFiles.filter {
            it.name.toLowerCase().contains(search.toLowerCase())
        }
        adapter.setVideos(list)
        adapter.notifyDataSetChanged()
    }
}
