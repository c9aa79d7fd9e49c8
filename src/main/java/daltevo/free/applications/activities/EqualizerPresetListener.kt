/*
 * Applies an equalizer preset to the shared player and then syncs the on-screen controls to it.
 * After the preset is applied, the five band levels are read back and turned into 0–100 positions
 * for sliders seek1 to seek5. The bass strength is read back and turned into a fraction for the
 * gauge seek6. The band levels are read after usePreset, so the sliders show the preset's values
 * rather than the previous ones.
 */
package daltevo.free.applications.activities

import android.view.View
import com.tenclouds.gaugeseekbar.GaugeSeekBar
import daltevo.free.applications.R
import daltevo.free.applications.background.PlayerService
import daltevo.free.applications.utils.VerticalSeekBar

class EqualizerPresetListener( private val presetIndex: Int,private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        PlayerService.player!!.equalizer!!.usePreset(presetIndex.toShort())
        // Each band level becomes (level - MIN) * 100 / (MAX - MIN), with integer division. For
        // example, with MIN -1500 and MAX 1500, a level of 0 gives 1500 * 100 / 3000 = 50.
        val l1=(PlayerService.player!!.equalizer!!.getBandLevel(0)-PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX-PlayerService.player!!.MIN)
        val l2=(PlayerService.player!!.equalizer!!.getBandLevel(1)-PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX-PlayerService.player!!.MIN)
        val l3=(PlayerService.player!!.equalizer!!.getBandLevel(2)-PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX-PlayerService.player!!.MIN)
        val l4=(PlayerService.player!!.equalizer!!.getBandLevel(3)-PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX-PlayerService.player!!.MIN)
        val l5=(PlayerService.player!!.equalizer!!.getBandLevel(4)-PlayerService.player!!.MIN)*100/(PlayerService.player!!.MAX-PlayerService.player!!.MIN)

        rootView.findViewById<VerticalSeekBar>(R.id.seek1).progress = l1
        rootView.findViewById<VerticalSeekBar>(R.id.seek2).progress = l2
        rootView.findViewById<VerticalSeekBar>(R.id.seek3).progress = l3
        rootView.findViewById<VerticalSeekBar>(R.id.seek4).progress = l4
        rootView.findViewById<VerticalSeekBar>(R.id.seek5).progress = l5

        // Dividing by 1000 reverses the scaling in BassStrengthListener, so a rounded strength of
        // 457 shows as 0.457.
        rootView.findViewById<GaugeSeekBar>(R.id.seek6).progress = (PlayerService.player!!.bassBoost!!.roundedStrength.toFloat() / 1000)
    }
}
