/*
 * Exercises the media scan and the lists built from it: what the scan stores and broadcasts, the
 * Folders page and its nested video list, the Audios and Videos pages with their ad slots, search,
 * sharing, and renaming and deleting files on disk. Each test adds files through TestLibrary,
 * scans, then starts MainActivity. Helpers reach a page's RecyclerView, read its row names, type
 * into a page's search box, pick an entry from a row's options menu and press buttons on the
 * latest alert dialog. Each helper idles afterwards, so the asserts see settled lists and files.
 */
package daltevo.free.applications

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

import java.io.File

import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.adapters.AudioAdapter
import daltevo.free.applications.adapters.FolderAdapter
import daltevo.free.applications.fragments.FoldersFragment

@RunWith(RobolectricTestRunner::class)
class MediaLibraryTest {
    private val library = TestLibrary()

    /**
     * Scanning before the start means the stored rows already exist when MainActivity builds its
     * lists.
     */
    private fun startScanned(): MainActivity {
        library.scan()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        library.idle()
        return activity
    }

    private fun recycler(activity: MainActivity, page: Int, id: Int = R.id.recycler) =
            activity.fragments[page].view!!.findViewById<RecyclerView>(id)

    /**
     * Ad slot rows have null data, so they appear here as null names.
     */
    private fun names(recycler: RecyclerView) = (recycler.adapter as AudioAdapter).audios.map { it.data?.name }

    private fun search(activity: MainActivity, page: Int, text: String) {
        activity.fragments[page].view!!.findViewById<EditText>(R.id.search).setText(text)
        library.idle()
    }

    private fun row(recycler: RecyclerView, position: Int): View {
        library.idle()
        // Idling first lets the list lay out, because findViewHolderForAdapterPosition finds only
        // holders that are bound.
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun fileAction(row: View, item: Int) {
        row.findViewById<View>(R.id.options).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        library.idle()
    }

    private fun clickDialog(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        library.idle()
    }

    private fun rename(row: View, name: String) {
        fileAction(row, R.id.menuRename)
        // The rename dialog's view is a layout whose first child is the name field.
        val layout = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ViewGroup
        (layout.getChildAt(0) as EditText).setText(name)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
    }

    private fun shared(activity: MainActivity): Intent {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing goes through a chooser, and the intent carrying the stream is the chooser's
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun theScanStoresAudiosAndVideosMakesThumbnailsTellsTheScreensAndDropsGoneFiles() {
        val clip = library.add("Movies/clip.mp4", 2048, 125000, true)
        val song = library.add("Music/song.mp3", 1024, 3000, false)
        // Only the clip is given a frame, so only the clip should get a thumbnail file, while the
        // song's thumbnail stays null.
        ShadowMediaMetadataRetriever.addFrame(clip.path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val actions = ArrayList<String>()
        // Listens for both actions on the local broadcast manager, so the order DATA_UPDATED then
        // THUMBNAIL_UPDATED can be checked.
        LocalBroadcastManager.getInstance(library.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                actions.add(intent.action!!)
            }
        }, IntentFilter("DATA_UPDATED").apply { addAction("THUMBNAIL_UPDATED") })
        library.scan()

        assertEquals(listOf("DATA_UPDATED", "THUMBNAIL_UPDATED"), actions)
        val video = library.mediaHelper.videos.single()
        // type is 1 for the video and 0 for the audio. Duration and size are the values passed to
        // library.add (size 2048, duration 125000).
        assertEquals(listOf("clip.mp4", clip.path, 125000L, 2048L, 1), listOf(video.name, video.data, video.duration, video.size, video.type))
        assertTrue(File(video.thumbnail).exists())
        val audio = library.mediaHelper.audios.single()
        assertEquals(listOf("song.mp3", song.path, 3000L, 1024L, 0), listOf(audio.name, audio.data, audio.duration, audio.size, audio.type))
        assertNull(audio.thumbnail)

        // Deleting the file and scanning again removes its row, while the video stays.
        song.delete()
        library.scan()
        assertTrue(library.mediaHelper.audios.isEmpty())
        assertEquals(1, library.mediaHelper.videos.size)
    }

    @Test
    fun foldersGroupVideosOpenToTheirVideosCloseOnBackAndSearch() {
        library.grant()
        // alpha is 5 MiB and 125 s long, so its row must read "2 min5 sec" and "5.00 MB". The mp3
        // is not a video and makes no folder.
        library.add("Movies/alpha.mp4", 5 * 1024 * 1024, 125000, true)
        library.add("Movies/beta.mp4", 10, 1000, true)
        library.add("Trips/beach.mp4", 10, 1000, true)
        library.add("Music/song.mp3", 10, 1000, false)
        val activity = startScanned()
        val folders = recycler(activity, 0, R.id.foldersContainer)
        val videos = recycler(activity, 0, R.id.videosContainer)
        fun folderRows() = (folders.adapter as FolderAdapter).folders.mapNotNull { it.data?.let { "${it.name} ${it.videos.size}" } }
        fun videoRows() = (videos.adapter as FolderAdapter).videos.mapNotNull { it.data?.name }
        // Folders come out as Movies with 2 videos and Trips with 1. Movies sits at row 1 because
        // an ad slot takes row 0.
        assertEquals(listOf("Movies 2", "Trips 1"), folderRows())
        assertEquals("2", row(folders, 1).findViewById<TextView>(R.id.videosCount).text)

        row(folders, 1).performClick()
        assertEquals(View.VISIBLE, videos.visibility)
        val alpha = row(videos, 1)
        assertEquals("alpha.mp4", alpha.findViewById<TextView>(R.id.name).text)
        assertEquals("2 min5 sec", alpha.findViewById<TextView>(R.id.duration).text)
        // String.format uses the default locale, so the expected text has the same decimal mark
        // the row shows.
        assertEquals(String.format("%.2f MB", 5.0), alpha.findViewById<TextView>(R.id.size).text)
        // Search ignores case: "BET" finds beta.mp4, and an empty query brings both videos back.
        search(activity, 0, "BET")
        assertEquals(listOf("beta.mp4"), videoRows())
        search(activity, 0, "")
        assertEquals(listOf("alpha.mp4", "beta.mp4"), videoRows())

        // With a folder open, back closes the video list instead of leaving the screen. The search
        // box then filters folder names.
        activity.onBackPressed()
        assertEquals(View.GONE, videos.visibility)
        assertFalse(activity.isFinishing)
        search(activity, 0, "tri")
        assertEquals(listOf("Trips 1"), folderRows())
    }

    @Test
    fun thirtyOneFoldersAndAFolderOfThirtyOneVideosShowEveryOne() {
        library.grant()
        // 31 videos in one folder plus 30 single-video folders make 31 folders. With a slot before
        // each run of 15, the slots land at 0, 16 and 32.
        for (i in 1..31) library.add("Many/v$i.mp4", 10, 1000, true)
        for (i in 1..30) library.add("F$i/v.mp4", 10, 1000, true)
        val activity = startScanned()
        val folders = recycler(activity, 0, R.id.foldersContainer).adapter as FolderAdapter
        assertEquals(31, folders.folders.count { it.data != null })
        assertEquals(listOf(0, 16, 32), folders.folders.indices.filter { folders.folders[it].type == 0 })

        (activity.fragments[0] as FoldersFragment).showVideos(folders.folders[1].data!!, 1)
        // The folder at index 1, just after the first slot, is expected to be Many, and its list
        // to hold v1 to v31 in that numeric order with none dropped.
        val videos = recycler(activity, 0, R.id.videosContainer).adapter as FolderAdapter
        assertEquals((1..31).map { "v$it.mp4" }, videos.videos.mapNotNull { it.data?.name })
    }

    @Test
    fun audiosListWithAnAdSlotFirstAndEverySixteenthRowAndSearch() {
        library.grant()
        // 17 songs, song10 to song26, give 19 rows: a slot, 15 songs, a slot, then the last 2.
        for (i in 10..26) library.add("Music/song$i.mp3", 10, 1000, false)
        val activity = startScanned()
        val audios = recycler(activity, 1)
        val all = (10..26).map { "song$it.mp3" }
        assertEquals(listOf(null) + all.take(15) + null + all.drop(15), names(audios))
        assertEquals("song10.mp3", row(audios, 1).findViewById<TextView>(R.id.name).text)

        // "SONG2" matches song20 to song26. Seven songs fit inside the first run of 15, so only
        // the leading slot remains.
        search(activity, 1, "SONG2")
        assertEquals(listOf(null) + (20..26).map { "song$it.mp3" }, names(audios))
        search(activity, 1, "")
        assertEquals(19, names(audios).size)
    }

    @Test
    fun videosListWithThumbnailDurationSizeAdSlotsSearchAndShare() {
        library.grant()
        // clip is 1 MiB and 65 s long, so its row must read "1 min5 sec" and "1.00 MB".
        val clip = library.add("Movies/clip.mp4", 1024 * 1024, 65000, true)
        library.add("Movies/plain.mp4", 10, 1000, true)
        ShadowMediaMetadataRetriever.addFrame(clip.path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val activity = startScanned()
        val videos = recycler(activity, 2)
        assertEquals(listOf(null, "clip.mp4", "plain.mp4"), names(videos))
        val first = row(videos, 1)
        assertEquals("1 min5 sec", first.findViewById<TextView>(R.id.duration).text)
        assertEquals(String.format("%.2f MB", 1.0), first.findViewById<TextView>(R.id.size).text)
        val art = R.drawable.ic_default_music
        // The framed clip shows a drawable not made from the default music art, while plain, with
        // no frame, falls back to ic_default_music.
        assertNotEquals(art, shadowOf(first.findViewById<ImageView>(R.id.imag).drawable).createdFromResId)
        assertEquals(art, shadowOf(row(videos, 2).findViewById<ImageView>(R.id.imag).drawable).createdFromResId)

        fileAction(row(videos, 2), R.id.menuShare)
        val share = shared(activity)
        assertEquals("video/*", share.type)
        // A shared video is sent as a content Uri from the video media store, not as a file Uri.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/video/media/"))
        search(activity, 2, "pla")
        assertEquals(listOf(null, "plain.mp4"), names(videos))
    }

    @Test
    fun shareRenameAndDeleteWorkOnTheFilesBehindTheWritePermission() {
        // Write storage is not granted yet, so the first rename only requests
        // WRITE_EXTERNAL_STORAGE.
        library.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val song = library.add("Music/song.mp3", 10, 1000, false)
        val taken = library.add("Music/taken.mp3", 10, 1000, false)
        val memo = library.add("Music/memo", 10, 1000, false)
        val activity = startScanned()
        val audios = recycler(activity, 1)

        fileAction(row(audios, 1), R.id.menuShare)
        val share = shared(activity)
        assertEquals("audio/*", share.type)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/audio/media/"))
        fileAction(row(audios, 1), R.id.menuRename)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        library.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Renaming to the name of an existing file shows a toast and leaves the file alone. A free
        // name renames the file on disk and keeps the .mp3 extension.
        rename(row(audios, 1), "taken")
        assertEquals("This Name Already Exists", ShadowToast.getTextOfLatestToast())
        assertTrue(song.exists())
        rename(row(audios, 1), "tune")
        assertFalse(song.exists())
        assertTrue(File(song.parentFile, "tune.mp3").exists())
        assertEquals("tune.mp3", row(audios, 1).findViewById<TextView>(R.id.name).text)
        // Row 3 is memo, which has no extension, so its new name gets none either.
        rename(row(audios, 3), "note")
        assertTrue("a name without an extension keeps none", !memo.exists() && File(memo.parentFile, "note").exists())
        // The stored rows follow the renames in place and keep their order.
        assertEquals(listOf("tune.mp3", "taken.mp3", "note"), library.mediaHelper.audios.map { it.name })

        // In the delete dialog the negative button is the one that deletes; both the row and the
        // stored entry must go.
        fileAction(row(audios, 2), R.id.menuDelete)
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(taken.exists())
        assertEquals(listOf(null, "tune.mp3", "note"), names(audios))
        assertEquals(listOf("tune.mp3", "note"), library.mediaHelper.audios.map { it.name })
    }

    @Test
    fun aFolderVideoIsRenamedAndDeletedOnDisk() {
        library.grant()
        val clip = library.add("Movies/clip.mp4", 10, 1000, true)
        val reel = library.add("Movies/reel", 10, 1000, true)
        val activity = startScanned()
        (activity.fragments[0] as FoldersFragment).showVideos((recycler(activity, 0, R.id.foldersContainer).adapter as FolderAdapter).folders[1].data!!, 1)
        // The folder is opened through showVideos directly rather than by tapping its row.
        val videos = recycler(activity, 0, R.id.videosContainer)

        rename(row(videos, 1), "movie")
        val movie = File(clip.parentFile, "movie.mp4")
        assertTrue(movie.exists() && !clip.exists())
        assertEquals("movie.mp4", row(videos, 1).findViewById<TextView>(R.id.name).text)
        rename(row(videos, 2), "film")
        assertTrue("a name without an extension keeps none", !reel.exists() && File(reel.parentFile, "film").exists())

        fileAction(row(videos, 1), R.id.menuDelete)
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(movie.exists())
        assertEquals(listOf("film"), library.mediaHelper.videos.map { it.name })
        // Two items remain: the leading slot and film.
        assertEquals(2, videos.adapter!!.itemCount)
    }
}
