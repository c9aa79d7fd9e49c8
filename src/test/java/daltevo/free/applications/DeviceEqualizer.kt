/*
 * Gives Robolectric's equalizer shadow a device-like setup. Default parameters answer the level
 * range, a level of 0 for each band, the preset count and each preset's name. Setting the current
 * preset first writes that preset's five band levels through the base shadow, then stores the
 * preset itself.
 */
package daltevo.free.applications

import android.media.audiofx.Equalizer

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/**
 * The host's equalizer as a device has it, which ShadowEqualizer leaves out: five bands of
 * -1500..1500 mB at 0, and the presets "Flat" and "Bass" that set the band levels.
 */
@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {

    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        // The key is read in native byte order from a duplicate, so the caller's buffer keeps its
        // own position and order.
        val key = parameter.duplicate().order(ByteOrder.nativeOrder())
        return when (key.getInt(0)) {
            Equalizer.PARAM_LEVEL_RANGE -> Optional.of(shorts(-1500, 1500))
            Equalizer.PARAM_BAND_LEVEL -> Optional.of(shorts(0))
            Equalizer.PARAM_GET_NUM_OF_PRESETS -> Optional.of(shorts(PRESETS.size.toShort()))
            // Each name ends in a NUL byte. The int after the key picks the preset, so index 1
            // gives "Bass".
            Equalizer.PARAM_GET_PRESET_NAME -> Optional.of(ByteBuffer.wrap((PRESET_NAMES[key.getInt(4)] + "\u0000").toByteArray()))
            else -> super.getDefaultParameter(parameter)
        }
    }

    @Implementation
    override fun native_setParameter(psize: Int, param: ByteArray, vsize: Int, value: ByteArray): Int {
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            val preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0).toInt()
            PRESETS[preset].forEachIndexed { band, level ->
                val key = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band)
                super.native_setParameter(8, key.array(), 2, shorts(level).array())
            }
        }
        return super.native_setParameter(psize, param, vsize, value)
    }

    private fun shorts(vararg values: Short): ByteBuffer {
        val buffer = ByteBuffer.allocate(values.size * 2).order(ByteOrder.nativeOrder())
        values.forEach { buffer.putShort(it) }
        // Wrapping the backing array gives a buffer at position 0, so a reader sees every short
        // from the start.
        return ByteBuffer.wrap(buffer.array())
    }

    companion object {
        val PRESET_NAMES = arrayOf("Flat", "Bass")
        val PRESETS = arrayOf(shortArrayOf(0, 0, 0, 0, 0), shortArrayOf(900, 600, 0, -300, -600))
    }
}
