/*
 * Turns progress changes of the five equalizer seek bars into player band levels, mapping 0..100
 * linearly onto MIN..MAX. fromUser is ignored, so changes made by code apply too; bars with other
 * ids change nothing.
 */
package daltevo.free.applications.activities

import android.widget.SeekBar

import daltevo.free.applications.R
import daltevo.free.applications.background.PlayerService

class SeekChangeListener
    : SeekBar.OnSeekBarChangeListener {

    // Touch start and stop need no handling, since a level is applied on every progress change.
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Each bar id selects one band index from 0 to 4.
        when (seekBar.id) {
            // Example: MIN -1500, MAX 1500, progress 60 gives -1500 + 3000 * 60 / 100 = 300;
            // multiplying before dividing keeps single-step precision.
            R.id.seek1 -> PlayerService.player!!.setBandLevel(
                0,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek2 -> PlayerService.player!!.setBandLevel(
                1,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek3 -> PlayerService.player!!.setBandLevel(
                2,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek4 -> PlayerService.player!!.setBandLevel(
                3,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
            R.id.seek5 -> PlayerService.player!!.setBandLevel(
                4,
                (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort()
            )
        }
    }
}
