package daltevo.free.applications.application

import android.app.Application
import android.content.ContextWrapper

import com.pixplicity.easyprefs.library.Prefs

import daltevo.free.applications.ad.AdManager
import daltevo.free.applications.database.entities.DaoMaster
import daltevo.free.applications.database.entities.DaoSession

/**
 * Sets up the preferences, the database session that every screen shares, and the ads.
 */
class App : Application() {

    lateinit var daoSession: DaoSession

    override fun onCreate() {
        super.onCreate()
        Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(packageName)
                .setUseDefaultSharedPreference(true)
                .build()
        daoSession = DaoMaster(DaoMaster.OpenHelper(this, "media-db").writableDb).newSession()
        AdManager.initialize(this)
    }

    companion object {
        // Prefs key: true once the user chose Rate in the rate prompt.
        const val rate = "rate"
    }
}
