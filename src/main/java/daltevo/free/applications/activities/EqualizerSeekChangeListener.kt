/*
 * Turns the positions of five sliders into band levels on the shared player's equalizer, choosing
 * the band from the slider's view id. This reverses EqualizerPresetListener's mapping from band
 * level to a 0–100 position. Only progress changes do anything, and both touch-tracking callbacks
 * are empty.
 */
package daltevo.free.applications.activities

import android.widget.SeekBar
import daltevo.free.applications.R
import daltevo.free.applications.background.PlayerService

class EqualizerSeekChangeListener: SeekBar.OnSeekBarChangeListener{

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
       // fromUser is not checked, so any progress change that reaches this callback writes a band
       // level. An id outside seek1 to seek5 matches no branch and is ignored.
       when (seekBar.id) {
            // The level is MIN + progress * (MAX - MIN) / 100. For example, with MIN -1500 and MAX
            // 1500, a progress of 50 gives -1500 + 1500 = 0.
            R.id.seek1 ->PlayerService.player!!
                .setBandLevel(0, (PlayerService.player!!.MIN + ((progress * (PlayerService.player!!.MAX - PlayerService.player!!.MIN) / 100))).toShort())
            R.id.seek2 ->PlayerService.player!!.setBandLevel(1, (PlayerService.player!!.MIN + ((progress * (PlayerService.player!!.MAX - PlayerService.player!!.MIN) / 100))).toShort())
            R.id.seek3 ->PlayerService.player!!.setBandLevel(2, (PlayerService.player!!.MIN + ((progress * (PlayerService.player!!.MAX - PlayerService.player!!.MIN) / 100))).toShort())
            R.id.seek4 ->PlayerService.player!!.setBandLevel(3, (PlayerService.player!!.MIN + ((progress * (PlayerService.player!!.MAX - PlayerService.player!!.MIN) / 100))).toShort())
            R.id.seek5 ->PlayerService.player!!.setBandLevel(4, (PlayerService.player!!.MIN + ((progress * (PlayerService.player!!.MAX - PlayerService.player!!.MIN) / 100))).toShort())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
