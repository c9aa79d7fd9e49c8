/*
 * Main screen of a media player with three tabbed lists: folders, audio and video. The stored
 * theme is applied before any view is inflated. Storage and then phone-state permissions are
 * requested in a chain, and the video finder service starts only once storage access is granted.
 * Local broadcasts, menus and sort choices refresh the fragments through fixed indices in
 * `fragments`. Choices are written to Prefs and read back on later launches. `receiverData` is
 * registered in onCreate and unregistered in onDestroy.
 */
package daltevo.free.applications.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_main.*

import rateusdialoghelper.RateDialogHelper

import daltevo.free.applications.R
import daltevo.free.applications.ad.AdManager
import daltevo.free.applications.adapters.FragmentsAdapter
import daltevo.free.applications.application.App
import daltevo.free.applications.background.BackgroundPlayer
import daltevo.free.applications.background.PlayerService
import daltevo.free.applications.background.VideoFinderService
import daltevo.free.applications.database.helper.MediaHelper
import daltevo.free.applications.fragments.AudioFragment
import daltevo.free.applications.fragments.FoldersFragment
import daltevo.free.applications.fragments.VideoFragment
import daltevo.free.applications.utils.Helper

/**
 * Also runs the interstitial ad, the rate-us flow on back press, and the popup menus for sorting
 * and theme.
 */
class MainActivity : AppCompatActivity()
{
    /**
     * Assigned in onCreate before its listener is set; the listener's delayed task calls show() on
     * it.
     */
    private lateinit var interstitialAd : InterstitialAd

    /**
     * False from onStart and true from onPause. onAdLoaded checks it, so a newly loaded ad is only
     * shown while the activity is in front.
     */
    var isPaused:Boolean = false
    /**
     * Never written in this class. When true, back press calls FoldersFragment.closeVideos instead
     * of the rate or exit flow.
     */
    var isVideosOpen:Boolean = false
    private lateinit var receiverData: BroadcastReceiver
    /**
     * Request codes that onRequestPermissionsResult uses to tell the storage result from the
     * phone-state result.
     */
    private val PERMISSIONS_REQUEST_READ_STORAGE = 99
    private val PERMISSIONS_REQUEST_PHONE_STATE = 100

    var position:Int = -1
    /**
     * Order is fixed: 0 is FoldersFragment, 1 is AudioFragment and 2 is VideoFragment. The casts
     * in the receiver, onBackPressed and sortByMenu rely on these indices, as do the tab icons.
     */
    var fragments = arrayOf<Fragment>(FoldersFragment(),AudioFragment(), VideoFragment())


    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Holds a style resource id saved by updateTheme, with -1 meaning none was chosen. The
        // theme is set before super.onCreate and setContentView so the views inflate with it.
        val t = Prefs.getInt("theme",-1)
        if(t==-1) {
            applicationContext.setTheme(R.style.AppTheme_No_Orange)
        }else
        {
            setTheme(t)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        viewPager.adapter = FragmentsAdapter(supportFragmentManager,this, fragments)
        // With three pages and a limit of 3, every fragment stays attached while the user swipes.
        // This lets broadcasts call updateViews on any of them.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)

        // The `!!` calls assume setupWithViewPager made at least three tabs from the adapter; a
        // missing tab throws here.
        tabLayout.getTabAt(0)!!.setIcon(R.drawable.ic_normal_folder)
        tabLayout.getTabAt(1)!!.setIcon(R.drawable.ic_audio_folder)
        tabLayout.getTabAt(2)!!.setIcon(R.drawable.ic_video_folder)


        // Stops BackgroundPlayer if it is running, then returns to playback. OutSidePlayerActivity
        // is opened with CLEAR_TOP when PlayerService.isOutSide is set. Otherwise PlayerActivity
        // is brought forward with REORDER_TO_FRONT.
        currentPlay.setOnClickListener {
            if(BackgroundPlayer.isRunning)
            {
                stopService(Intent(this@MainActivity,BackgroundPlayer::class.java))
            }
            if(PlayerService.isOutSide)
            {
                val i = Intent(this@MainActivity, OutSidePlayerActivity::class.java)
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(i)

            }else
            {
                startActivity(Intent(this@MainActivity, PlayerActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
        }
        // Registered once per instance here; onDestroy removes the same receiver.
        registerBroadCast()

        interstitialAd = AdManager.getInterstitialAd(this)

       // On load, if the activity is not paused, the showingAd overlay appears for 1500 ms, then
       // hides and the interstitial is shown. Exceptions in this path are caught and ignored.
       interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                try
                {
                    if(!isPaused)
                    {
                        showingAd.visibility = View.VISIBLE
                        Handler().postDelayed({

                             showingAd.visibility = View.GONE
                             interstitialAd.show()

                        },1500)
                    }
                }catch (e:Exception)
                {

                }
            }
           override fun onAdFailedToLoad(errorCode: Int) {
               super.onAdFailedToLoad(errorCode)
           }
        }

        rateUsButton.setOnClickListener {
            rateUsStars()
        }
    }

    override fun onStart()
    {
        super.onStart()
        // Reset before the permission checks so an ad that loads after the activity returns can be
        // shown.
        isPaused = false
        // Storage comes first. Only when it is already granted does this start VideoFinderService
        // and go on to phone state. Otherwise the phone-state step runs from
        // onRequestPermissionsResult after storage is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_READ_STORAGE)

            } else
            {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_READ_STORAGE)
            }
        }else
        {
            startService(Intent(this,VideoFinderService::class.java))
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            PERMISSIONS_REQUEST_PHONE_STATE)

                } else
                {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            PERMISSIONS_REQUEST_PHONE_STATE)
                }
            }
        }
    }

    /**
     * The now-playing button shows only when PlayerService has a player that is playing. Both a
     * null player and a paused one hide it.
     */
    override fun onResume() {
        super.onResume()
        if(PlayerService.player!=null)
        {
            if (PlayerService.player!!.isPlaying)
            {
                currentPlay.visibility = View.VISIBLE
            }else
            {
                currentPlay.visibility = View.GONE

            }
        }else
        {
            currentPlay.visibility = View.GONE
        }

    }
    override fun onPause() {
        // Set before super.onPause so an ad load arriving during pause sees the flag.
        isPaused = true
        super.onPause()
    }
    override fun onDestroy() {
        // Pairs with registerBroadCast in onCreate; the receiver is lateinit, so this depends on
        // onCreate having run.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverData)
        super.onDestroy()
    }
    /**
     * Storage granted: starts VideoFinderService and moves on to phone state, like onStart.
     * Storage denied, or an empty result from a cancelled request: shows a non-cancelable dialog
     * that points to the app's permission settings. Phone state denied or empty: shows the same
     * dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE)
        {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startService(Intent(this,VideoFinderService::class.java))

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.READ_PHONE_STATE),
                                PERMISSIONS_REQUEST_PHONE_STATE)

                    } else
                    {
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.READ_PHONE_STATE),
                                PERMISSIONS_REQUEST_PHONE_STATE)
                    }
                }
                return

            } else
            {
                AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Permission Error")
                        .setMessage("Read Storage Permission is needed to display videos.\n Goto Settings->Apps->" + resources.getString(R.string.app_name) + "->Permissions")
                        .setPositiveButton("OK", null)
                        .show()
            }
            return
        }else if (requestCode == PERMISSIONS_REQUEST_PHONE_STATE)
        {
            if (grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                    AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Permission Error")
                        .setMessage("Read Storage Permission is needed to display videos.\n Goto Settings->Apps->" + resources.getString(R.string.app_name) + "->Permissions")
                        .setPositiveButton("OK", null)
                        .show()
            }
            return
        }
    }
    /**
     * Three outcomes. An open video list is closed. If the App.rate flag is unset, the rate dialog
     * appears instead of leaving. Otherwise the activity goes back normally.
     */
    override fun onBackPressed() {
        if(isVideosOpen)
        {
            (fragments[0] as FoldersFragment).closeVideos()
        }else
        {
            // The flag turns true only when the user taps Rate in rateUs. Until then every back
            // press from the tab list opens the dialog.
            if(!Prefs.getBoolean(App.rate,false))
            {
                rateUs()
            }else
            {
                super.onBackPressed()
            }
        }
    }
    private fun registerBroadCast()
    {
        // DATA_UPDATED refreshes all three fragments; THUMBNAIL_UPDATED refreshes only the folder
        // and video lists. Exceptions, such as from a fragment whose views are not ready, are
        // caught and dropped.
        receiverData = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent)
            {
                try
                {
                    if (intent.action.equals("DATA_UPDATED"))
                    {
                        (fragments[0] as FoldersFragment).updateViews()
                        (fragments[1] as AudioFragment).updateViews()
                        (fragments[2] as VideoFragment).updateViews()
                    }else if (intent.action.equals("THUMBNAIL_UPDATED"))
                    {
                        (fragments[0] as FoldersFragment).updateViews()
                        (fragments[2] as VideoFragment).updateViews()
                    }
                }catch (e: Exception) {

                }
            }
        }
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app through the same
        // manager reach the receiver.
        val filter = IntentFilter()
        filter.addAction("DATA_UPDATED")
        filter.addAction("THUMBNAIL_UPDATED")
        val broadCast = LocalBroadcastManager.getInstance(this)
        broadCast.registerReceiver(receiverData, filter)
    }
    /**
     * Rate opens the star dialog and saves the App.rate flag. Cancel just closes the dialog and
     * stays. Exit calls AppCompatActivity.onBackPressed directly, skipping this class's override
     * and its rate check.
     */
    private fun rateUs()
    {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog_AppCompat_MyDialog)
        builder.setTitle("Rate Us")
        builder.setMessage("Please rate us at PlayStore")
        builder.setPositiveButton("Rate",{di, i ->

            rateUsStars()

            Prefs.putBoolean(App.rate,true)
        })
        builder.setNegativeButton("Cancel",null)
        builder.setNeutralButton("Exit",{di, i ->

            super.onBackPressed()
        })

        val dialog = builder.create()
        // Dialog width is 80% of Helper.screenWidth. For example, 1080 gives 864 px, with height
        // fitting the content. It is set on the window before show().
        val w = (Helper.screenWidth * 0.8f).toInt()
        dialog.window.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }
    private fun rateUsStars()
    {
        // Resolves the current theme's colorPrimaryDark and colorAccent, following references
        // because of `true`. Each `.data` is then used as a color int, so after a theme change the
        // star dialog matches it.
        var typedValue1 = TypedValue()
        var typedValue2 = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimaryDark,typedValue1, true)
        theme.resolveAttribute(R.attr.colorAccent,typedValue2, true)
        val normal = typedValue1.data                                                                                                                                      //Status bar color
        val active = typedValue2.data

        RateDialogHelper.Builder()
                .setRatingColorActive(active) // colorActiveStar
                .setRatingColorInactive(normal) // colorInActiveStar
                .setTitleAppNameColor(active) // colorTextAppName
                .setCancelColor(normal) // colorCancel
                .setAppName(resources.getString(R.string.app_name))
                .setDefaultStars(5)
                .setRateColor(active)
                .setFeedbackEmail("feedback@mail.example") // Email Required
                .build()
                .showRateDialogImmidiatly(this);
    }

    /**
     * Takes the View to anchor to. The sort menu opened from here anchors to the same view.
     * Returning true marks each item click as handled.
     */
    fun openMenu(view: View)
    {
        val menu = PopupMenu(this,view)
        menu.inflate(R.menu.main_menu)
        menu.setOnMenuItemClickListener { it ->
            when(it.itemId)
            {
                R.id.menuSortBy-> sortByMenu(view)
                R.id.menuTheme-> themeMenu()
            }
            true
        }
        menu.show()
    }
    private fun themeMenu()
    {
        try
        {
            // Builds a dialog from themes_layout. Each of the eight swatches maps to one style and
            // calls updateTheme. The dialog is never dismissed here, since updateTheme finishes
            // the activity.
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Select Theme")
            builder.setPositiveButton("Cancel", null)

            val v: View = View.inflate(this, R.layout.themes_layout, null)
            builder.setView(v)

            val dialog: AlertDialog = builder.create()
            val theme1: View = v.findViewById<View>(R.id.theme1)
            val theme2: View = v.findViewById<View>(R.id.theme2)
            val theme3: View = v.findViewById<View>(R.id.theme3)
            val theme4: View = v.findViewById<View>(R.id.theme4)
            val theme5: View = v.findViewById<View>(R.id.theme5)
            val theme6: View = v.findViewById<View>(R.id.theme6)
            val theme7: View = v.findViewById<View>(R.id.theme7)
            val theme8: View = v.findViewById<View>(R.id.theme8)
            theme1.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No)
            }
            theme2.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_Orange)
            }
            theme3.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_Yellow)
            }
            theme4.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_Green)
            }
            theme5.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_Dark)
            }
            theme6.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_DarkGreen)
            }
            theme7.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_DarkPurple)
            }
            theme8.setOnClickListener { v ->
                updateTheme(R.style.AppTheme_No_DarkLightGreen)
            }
            dialog.show()
        }catch (e : Exception)
        {

        }
    }
    private fun updateTheme(theme: Int)
    {
        // Saves the style id that onCreate reads on the next launch, then restarts through the
        // overridden recreate.
        Prefs.putInt("theme",theme)
        application.setTheme(theme)
        recreate()
    }
    /**
     * Replaces the framework recreate. The activity finishes and is started again with the same
     * intent, so the new instance runs onCreate with the stored theme and a null saved state.
     */
    override fun recreate() {
        finish()
        startActivity(intent)
    }
    private fun sortByMenu(view: View)
    {
        val menu = PopupMenu(this,view)
        menu.inflate(R.menu.sort_by_menu)
        // Each item stores a sort type from MediaHelper plus "order", where true is used for the
        // Asc items and false for the Des items. The audio and video fragments are then refreshed
        // to read the new setting. The folder list is not refreshed, and an unmatched item still
        // triggers the refresh with Prefs unchanged.
        menu.setOnMenuItemClickListener { it ->
            when(it.itemId)
            {
                R.id.durationAsc->
                {
                    Prefs.putInt("type",MediaHelper.TYPE_DURATION)
                    Prefs.putBoolean("order",true)
                }
                R.id.durationDes ->
                {
                    Prefs.putInt("type",MediaHelper.TYPE_DURATION)
                    Prefs.putBoolean("order",false)
                }
                R.id.nameAsc ->
                {
                    Prefs.putInt("type",MediaHelper.TYPE_NAME)
                    Prefs.putBoolean("order",true)
                }
                R.id.nameDes ->
                {
                    Prefs.putInt("type",MediaHelper.TYPE_NAME)
                    Prefs.putBoolean("order",false)
                }
                R.id.sizeAsc ->
                {
                    Prefs.putInt("type",MediaHelper.TYPE_SIZE)
                    Prefs.putBoolean("order",true)
                }
                R.id.sizeDes ->
                {
                    Prefs.putInt("type",MediaHelper.TYPE_SIZE)
                    Prefs.putBoolean("order",false)
                }
            }
            (fragments[1] as AudioFragment).updateViews()
            (fragments[2] as VideoFragment).updateViews()
            true
        }
        menu.show()

    }

}
