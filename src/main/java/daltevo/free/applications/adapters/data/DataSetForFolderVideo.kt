/*
 * Pairs an Int kind, TYPE_AD or TYPE_DATA, with a nullable Video; the Int is not checked.
 */
package daltevo.free.applications.adapters.data

import daltevo.free.applications.database.entities.Video

data class DataSetForFolderVideo(var type:Int,var data:Video?){
    companion object{
        const val TYPE_AD=0
        const val TYPE_DATA=1
    }
}
