/*
 * Shows the stored audio entries in a list that can be sorted and filtered by name. onCreateView
 * builds a MediaHelper from the application's daoSession, attaches an AudioAdapter to the
 * recycler, loads the list through updateViews, then hooks up the search field. updateViews fills
 * mediaFiles, which search later filters, so it has to run before any search.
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
import daltevo.free.applications.adapters.AudioAdapter
import daltevo.free.applications.application.App
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper

class AudioFragment : Fragment() {


    private lateinit var layout: View
    private lateinit var mediaHelper: MediaHelper
    private lateinit var adapter: AudioAdapter
    /**
     * Holds the list from the last updateViews call; search filters this list rather than the
     * adapter's current one, so clearing the query brings every entry back.
     */
    private lateinit var mediaFiles: List<Video>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_audio, container, false)

        val daoSession = (activity!!.application as App).daoSession
        mediaHelper = MediaHelper(daoSession)
        adapter = AudioAdapter(context!!, mediaHelper)
        layout.findViewById<RecyclerView>(com.videoplayer.potplayer64bit.R.id.recycler).addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
        layout.findViewById<RecyclerView>(com.videoplayer.potplayer64bit.R.id.recycler).adapter = adapter
        // Runs before the text listener is attached, so mediaFiles is set before the first search
        // can read it.
        updateViews()
        layout.findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // An emptied field passes null, which shows the full list again.
                if (s.isNotEmpty()){
                    search(s.toString())
                }else{
                    search(null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        return layout
    }


    fun updateViews(){
        // Any exception here is discarded, and the adapter keeps whatever list it had.
        try {
            // Sort mode from preferences: 0 name, 1 duration, 2 size, otherwise unsorted
            mediaFiles = when (Prefs.getInt("type", MediaHelper.TYPE_NULL)) {
                MediaHelper.TYPE_NAME -> mediaHelper.getAudiosOrderByName(Prefs.getBoolean("order", true))
                MediaHelper.TYPE_DURATION -> mediaHelper.getAudiosOrderByDuration(Prefs.getBoolean("order", true))
                MediaHelper.TYPE_SIZE -> mediaHelper.getAudiosOrderBySize(Prefs.getBoolean("order", true))
                else -> mediaHelper.audios
            }

            adapter.setAudios(mediaFiles)
            adapter.notifyDataSetChanged()
        }catch (e: Exception){}
    }

    fun search(search: String?){
        if (search == null){
            adapter.setAudios(mediaFiles)
            adapter.notifyDataSetChanged()
        }else {
            // Matches a case-insensitive substring, so "Rock" matches "hard rock.mp3". Each call
            // starts from mediaFiles, so typing another letter filters the full list again rather
            // than the previous result.
            val filteredList = mediaFiles.filter { it.name.toLowerCase().contains(search.toLowerCase()) }
            adapter.setAudios(filteredList)
            adapter.notifyDataSetChanged()
        }
    }
}
