package daltevo.free.applications.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import daltevo.free.applications.R
import daltevo.free.applications.adapters.data.DataSetForAudioVideo
import daltevo.free.applications.database.entities.Video
import daltevo.free.applications.database.helper.MediaHelper

/**
 * AudioAdapter's rows, ad slots and file actions for videos; a video row also shows the thumbnail,
 * duration and size as the folder's video rows do.
 */
class VideosAdapter(context: Context, mediaHelper: MediaHelper) : AudioAdapter(context, mediaHelper) {

    override val mediaType = "video"

    fun setVideos(videosList: List<Video>) {
        setAudios(videosList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != DataSetForAudioVideo.TYPE_DATA) {
            return super.onCreateViewHolder(parent, viewType)
        }
        val view = View.inflate(parent.context, R.layout.recycler_video_view, null)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (audios[position].type == DataSetForAudioVideo.TYPE_DATA) {
            val videoHolder = holder as VideoViewHolder
            FolderAdapter.showVideoDetails(audios[position].data!!, videoHolder.image, videoHolder.duration, videoHolder.size)
        }
    }

    inner class VideoViewHolder(itemView: View) : ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.imag)
        var duration: TextView = itemView.findViewById(R.id.duration)
        var size: TextView = itemView.findViewById(R.id.size)
    }
}
