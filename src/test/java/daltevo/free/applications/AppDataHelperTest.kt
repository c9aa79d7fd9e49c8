/*
 * Checks AppDataHelper against the running App's dao session. Keys never written read back their
 * defaults. insertOrUpdate stores each value by its type and overwrites an existing key in place.
 * Only bass strength and bass enable changes reach the registered listener.
 */
package daltevo.free.applications

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import daltevo.free.applications.application.App
import daltevo.free.applications.database.helper.AppDataHelper

@RunWith(RobolectricTestRunner::class)
class AppDataHelperTest {
    /**
     * Rows written through the helper land in this same session, which the final row count reads.
     */
    private val daoSession = (RuntimeEnvironment.getApplication() as App).daoSession
    private val helper = AppDataHelper(daoSession)

    @Test
    fun unsetKeysGiveTheirDefaults() {
        assertTrue(helper.backgroundPlay)
        assertFalse(helper.repeat)
        assertEquals(260, helper.overlaySize)
        assertFalse(helper.bassEnabled)
        assertTrue(helper.playNextSong)
        assertEquals(1000.toShort(), helper.bassStrength)
        assertEquals("", helper.deviceId)
    }

    @Test
    fun valuesAreStoredByTypeAndUpdatedInPlace_onlyBassChangesReachTheListener() {
        val heard = ArrayList<Any>()
        helper.setListener(object : AppDataHelper.AppDataUpdateListener {
            override fun bassStrengthChanges(bassStrength: Short) {
                heard.add(bassStrength)
            }

            override fun bassEnabled(enabled: Boolean) {
                heard.add(enabled)
            }
        })
        assertTrue(helper.insertOrUpdate("BACKGROUND_PLAY", false))
        assertTrue(helper.insertOrUpdate("REPEAT", true))
        assertTrue(helper.insertOrUpdate("OVERLAY_SIZE", 300))
        assertTrue(helper.insertOrUpdate("DEVICE_ID", "device"))
        assertTrue(helper.insertOrUpdate("BASS_STRENGTH", 500.toShort()))
        assertTrue(helper.insertOrUpdate("BASS_ENABLED", true))
        // Writing an existing key again must update its row rather than add one, so six distinct
        // keys end as six rows.
        assertTrue(helper.insertOrUpdate("BACKGROUND_PLAY", true))
        assertTrue(helper.insertOrUpdate("BASS_STRENGTH", 700.toShort()))

        assertEquals(listOf(true, true, 300, "device", 700.toShort(), true),
                listOf(helper.backgroundPlay, helper.repeat, helper.overlaySize, helper.deviceId, helper.bassStrength, helper.bassEnabled))
        // The listener hears both bass strength writes and the bass enable, in write order, and
        // nothing for the other keys.
        assertEquals(listOf<Any>(500.toShort(), true, 700.toShort()), heard)
        assertEquals(6L, daoSession.appDataDao.count())
    }
}
