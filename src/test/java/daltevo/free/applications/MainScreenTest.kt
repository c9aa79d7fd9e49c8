/*
 * Drives MainActivity under Robolectric over a TestLibrary. The tests check the stored theme and
 * the tabs, the order of the storage and phone permission requests, the sort menu, the theme
 * tiles, the rate prompt on back, and the collapsed ad slots. Helpers start the screen and then
 * call library.idle(), read the theme's primary color, pick entries from the latest popup menu,
 * and read the latest dialog's title. Most tests reach the options through openMenu on the tab
 * layout or through back presses, then assert on views, Prefs and started services.
 */
package daltevo.free.applications

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import com.pixplicity.easyprefs.library.Prefs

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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

import kotlinx.android.synthetic.main.activity_main.*

import daltevo.free.applications.activities.MainActivity
import daltevo.free.applications.ad.AdManager
import daltevo.free.applications.adapters.AudioAdapter
import daltevo.free.applications.application.App
import daltevo.free.applications.background.VideoFinderService

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val library = TestLibrary()

    /**
     * The screen is read only after library.idle() has run, never straight after setup.
     */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        library.idle()
        return activity
    }

    private fun colorPrimary(activity: MainActivity): Int {
        val value = TypedValue()
        // With resolveRefs true, references are followed, so data holds the final color int rather
        // than a resource id.
        activity.theme.resolveAttribute(R.attr.colorPrimary, value, true)
        return value.data
    }

    private fun pick(menuItem: Int) {
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's click listener directly with the item found by id, as a tap on that
        // entry would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(menuItem))
    }

    private fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text.toString()

    @Test
    fun startsInTheStoredThemeWithThreeTabsAndNoNowPlayingBar() {
        library.grant()
        val first = start()
        // The first start shows orange. Storing AppTheme_No_Dark under "theme" and starting again
        // must give grey.
        assertEquals(ContextCompat.getColor(first, R.color.orange), colorPrimary(first))
        assertEquals(listOf("Folders", "Audios", "Videos"), (0..2).map { first.tabLayout.getTabAt(it)!!.text.toString() })
        assertTrue((0..2).all { first.tabLayout.getTabAt(it)!!.icon != null })
        assertEquals(View.GONE, first.currentPlay.visibility)

        Prefs.putInt("theme", R.style.AppTheme_No_Dark)
        val second = start()
        assertEquals(ContextCompat.getColor(second, R.color.grey), colorPrimary(second))
    }

    @Test
    fun storageIsAskedThenTheScanStartsAndPhoneStateIsAsked_aRefusalShowsTheError() {
        // Nothing is granted here, so the first request is for read storage and no scan service
        // has started.
        val activity = start()
        val read = Manifest.permission.READ_EXTERNAL_STORAGE
        assertEquals(read, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertNull(shadowOf(library.app).nextStartedService)

        // A denied read result shows the "Permission Error" dialog and still starts no service.
        activity.onRequestPermissionsResult(99, arrayOf(read), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Error", dialogTitle())
        assertNull(shadowOf(library.app).nextStartedService)

        library.grant(read)
        // Once granted, the result starts VideoFinderService, and the screen goes on to request
        // phone state.
        activity.onRequestPermissionsResult(99, arrayOf(read), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(VideoFinderService::class.java.name, shadowOf(library.app).nextStartedService.component!!.className)
        val phone = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.READ_PHONE_STATE, phone.requestedPermissions[0])

        val dialog = ShadowDialog.getLatestDialog()
        // Answering the phone request starts no service and opens no new dialog, so the latest
        // dialog is still the earlier one.
        activity.onRequestPermissionsResult(phone.requestCode, phone.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNull(shadowOf(library.app).nextStartedService)
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }

    @Test
    fun sortChoicesAreStoredAndReorderAudiosAndVideos() {
        library.grant()
        // The values give each sort a distinct order. By name the order is a, b, c. By duration
        // descending it is b (3000), a (2000), c (1000). By size ascending it is b (10), a (20), c
        // (30).
        for ((name, duration, size) in listOf(Triple("b", 3000L, 10), Triple("c", 1000L, 30), Triple("a", 2000L, 20))) {
            library.add("Music/$name.mp3", size, duration, false)
            library.add("Movies/$name.mp4", size, duration, true)
        }
        library.scan()
        val activity = start()
        // Returns the names without extension, skipping rows whose data is null.
        fun rows(page: Int) = (activity.fragments[page].view!!.findViewById<RecyclerView>(R.id.recycler).adapter as AudioAdapter)
                .audios.mapNotNull { it.data?.name?.substringBefore('.') }

        val expected = mapOf(R.id.nameAsc to listOf("a", "b", "c"), R.id.durationDes to listOf("b", "a", "c"),
                R.id.sizeAsc to listOf("b", "a", "c"), R.id.sizeDes to listOf("c", "a", "b"))
        // Each choice must reorder both the Audios list (page 1) and the Videos list (page 2).
        for ((choice, order) in expected) {
            activity.openMenu(activity.tabLayout)
            pick(R.id.menuSortBy)
            pick(choice)
            assertEquals(order, rows(1))
            assertEquals(order, rows(2))
        }
        // mapOf keeps insertion order, so the last choice is sizeDes, which must leave type 2 and
        // order false in Prefs.
        assertEquals(2, Prefs.getInt("type", -1))
        assertFalse(Prefs.getBoolean("order", true))
    }

    @Test
    fun aThemeTileStoresItsThemeAndRestartsTheScreenInIt() {
        library.grant()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.openMenu(activity.tabLayout)
        pick(R.id.menuTheme)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.theme7).performClick()

        assertEquals(R.style.AppTheme_No_DarkPurple, Prefs.getInt("theme", -1))
        assertTrue(activity.isFinishing)
        // Picking the tile finishes the screen. Building the intent it started shows the new
        // screen in purple.
        val restart = shadowOf(activity).nextStartedActivity
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals(ContextCompat.getColor(restarted, R.color.purple), colorPrimary(restarted))

        fun audios(screen: MainActivity) = screen.fragments[1].view!!.findViewById<RecyclerView>(R.id.recycler).adapter as AudioAdapter
        val finished = audios(activity)
        // The old screen is destroyed before the new scan, so only the restarted screen should
        // take the added song.
        controller.pause().stop().destroy()
        library.add("Music/song.mp3", 10, 1000, false)
        library.scan()
        // The counts include the leading ad slot row, so 1 is an empty list and 2 holds the single
        // new song.
        assertEquals("the finished screen no longer takes the updates", 1, finished.audios.size)
        assertEquals(2, audios(restarted).audios.size)
    }

    @Test
    fun backShowsTheRatePromptWhereCancelStaysAndExitLeaves() {
        library.grant()
        val activity = start()
        activity.onBackPressed()
        assertEquals("Rate Us", dialogTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling after each click lets any posted work run before isFinishing is read.
        library.idle()
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        library.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rateOpensTheStarsAndStopsThePrompt() {
        library.grant()
        val activity = start()
        // The stars come up in a platform android.app.AlertDialog, not the support dialog that the
        // back prompt uses.
        activity.rateUsButton.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is android.app.AlertDialog)

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        library.idle()
        // The positive button stores true under App.rate and shows the stars dialog. From then on
        // back finishes at once, with no prompt.
        assertTrue(Prefs.getBoolean(App.rate, false))
        assertTrue(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog() is android.app.AlertDialog)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adSlotsStayCollapsedAndNoInterstitialShows() {
        library.grant()
        val activity = start()
        val recycler = activity.fragments[1].view!!.findViewById<RecyclerView>(R.id.recycler)
        // Builds a holder of view type 0 by hand. The lists use that type for ad rows, and its
        // single child must stay gone after idling.
        val slot = recycler.adapter!!.createViewHolder(recycler, 0).itemView as LinearLayout
        library.idle()
        assertEquals(1, slot.childCount)
        assertEquals(View.GONE, slot.getChildAt(0).visibility)
        assertEquals(View.GONE, activity.showingAd.visibility)
        assertNotEquals(AdManager.getBannerAd(activity).adUnitId, AdManager.getInterstitialAd(activity).adUnitId)
    }
}
