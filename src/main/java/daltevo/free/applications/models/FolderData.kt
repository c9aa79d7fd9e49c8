/*
 * Pairs a folder name with a mutable list of its videos.
 */
package daltevo.free.applications.models

import daltevo.free.applications.database.entities.Video

class FolderData(var name: String) {
     var videos: ArrayList<Video> = ArrayList()
}
