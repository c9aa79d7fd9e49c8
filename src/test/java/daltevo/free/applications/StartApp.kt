/*
 * Runs the app under Robolectric against a real folder of media files and prints what each tab's
 * lists show. Files are added to MediaStoreStandIn before MainActivity starts, so the app's first
 * queries already see them. Services the activity starts are then drained, and VideoFinderService
 * is run to completion. Only after that are the tabs read, so the lists reflect the finished scan.
 */
package daltevo.free.applications

import android.Manifest
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import javax.sound.sampled.AudioSystem

import kotlinx.android.synthetic.main.activity_main.*

import mediastore.MediaStoreStandIn

import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.background.VideoFinderService

/**
 * The start command (README): runs App and MainActivity in Robolectric over the files under
 * -Dmedia=DIR, which the media store stand-in lists, lets the scan run and prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // create("media") registers the provider under the media store's authority, so the app's
        // content resolver queries reach it.
        val store = Robolectric.buildContentProvider(MediaStoreStandIn::class.java).create("media").get()
        // Sorting the files fixes the row order, and so the _id values, from run to run;
        // directories are skipped.
        File(System.getProperty("media", ".")).walk().filter { it.isFile }.sorted().forEach {
            store.add(it, durationOf(it), it.extension.lowercase() in VIDEO_EXTENSIONS)
        }
        // The user grants what the app asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // setup() carries the activity through create, start, resume and visible; services it
        // starts wait in the shadow application's queue.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runStartedServices()

        for (index in 0 until activity.tabLayout.tabCount) {
            val tab = activity.tabLayout.getTabAt(index)!!
            println("== tab ${tab.text}")
            val page = activity.fragments[index].view!!
            for (recycler in recyclersOf(page)) {
                val adapter = recycler.adapter ?: continue
                for (position in 0 until adapter.itemCount) {
                    // Each row gets a fresh holder of its own view type rather than a recycled
                    // one.
                    val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
                    adapter.bindViewHolder(holder, position)
                    val texts = textsOf(holder.itemView)
                    // A row with no visible text is printed under this label.
                    println("   " + if (texts.isEmpty()) "[ad slot, collapsed]" else texts.joinToString("  |  "))
                }
            }
        }
        println("== now-playing bar " + if (activity.currentPlay.visibility == View.VISIBLE) "shown" else "hidden")
    }

    /**
     * Takes started-service intents until none remain. Intents for services other than
     * VideoFinderService are consumed without being run. The idle after each intent lets posted
     * work run, and any services that work starts are picked up on the next pass.
     */
    private fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == VideoFinderService::class.java.name) {
                val service = Robolectric.buildService(VideoFinderService::class.java, intent).create().startCommand(0, 1).get()
                // The main looper is idled while polling, so work the service posts to it can run;
                // if the service never stops itself, this loop does not end.
                while (!shadowOf(service).isStoppedBySelf) {
                    Thread.sleep(20)
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Only the RecyclerView's own visibility is checked, not that of its parents, and a matched
     * RecyclerView is not searched further.
     */
    private fun recyclersOf(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> if (view.visibility == View.VISIBLE) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { recyclersOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first in child order; a hidden view drops its whole subtree.
     */
    private fun textsOf(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    // The host decodes no media: WAV and AIFF durations come from the JDK, others count as 0.
    private fun durationOf(file: File): Long = try {
        // For example, 88200 frames at 44100 Hz gives 88200 × 1000 / 44100 = 2000 ms.
        val format = AudioSystem.getAudioFileFormat(file)
        (format.frameLength * 1000L / format.format.frameRate).toLong()
    } catch (e: Exception) {
        // Any format the JDK cannot read, such as most video, is recorded as 0 ms.
        0L
    }

    companion object {
        /**
         * Compared against the lowercased extension, so "MP4" also counts; any other file is added
         * as audio.
         */
        val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "avi", "3gp", "webm", "mov", "wmv")
    }
}
