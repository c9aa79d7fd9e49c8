package daltevo.free.applications

import android.Manifest
import android.os.Looper

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

import java.io.File
import java.nio.file.Files
import java.time.Duration

import mediastore.MediaStoreStandIn

import daltevo.free.applications.application.App
import daltevo.free.applications.background.BackgroundPlayer
import daltevo.free.applications.background.PlayerService
import daltevo.free.applications.background.VideoFinderService
import daltevo.free.applications.database.helper.MediaHelper

/**
 * Media files in a fresh folder, listed by the media store stand-in; the host's MediaPlayer knows
 * every file as one minute long.
 */
class TestLibrary {
    val app = RuntimeEnvironment.getApplication() as App
    val root: File = Files.createTempDirectory("media").toFile()
    val store: MediaStoreStandIn = Robolectric.buildContentProvider(MediaStoreStandIn::class.java).create("media").get()
    val mediaHelper = MediaHelper(app.daoSession)

    init {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        // The app's own static state outlives a test in Robolectric's sandbox.
        PlayerService.player = null
        PlayerService.videos = null
        PlayerService.currentPosition = -1
        PlayerService.isOutSide = false
        PlayerService.isRepeat = PlayerService.REPEATON
        BackgroundPlayer.isRunning = false
    }

    fun add(path: String, size: Int, durationMs: Long, video: Boolean): File {
        val file = File(root, path)
        file.parentFile.mkdirs()
        file.writeBytes(ByteArray(size))
        store.add(file, durationMs, video)
        return file
    }

    fun grant(vararg permissions: String = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
        shadowOf(app).grantPermissions(*permissions)
    }

    // Runs VideoFinderService as the system would and waits until it stopped itself.
    fun scan(): VideoFinderService {
        val service = Robolectric.buildService(VideoFinderService::class.java).create().startCommand(0, 1).get()
        while (!shadowOf(service).isStoppedBySelf) {
            Thread.sleep(10)
        }
        idle()
        return service
    }

    // Names of the services started since the last call.
    fun startedServices(): List<String> {
        val names = ArrayList<String>()
        while (true) names.add(shadowOf(app).nextStartedService?.component?.className ?: return names)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
