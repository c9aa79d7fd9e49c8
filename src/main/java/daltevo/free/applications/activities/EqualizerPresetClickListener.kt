/*
 * Applies an equalizer preset on click, then reads the five resulting band levels back from the
 * player's equalizer and moves the matching vertical seek bars and the bass gauge to show the
 * preset. Band levels are mapped linearly from the player's MIN..MAX range onto 0..100, the
 * inverse of the mapping SeekChangeListener uses for dragged bars.
 */
package daltevo.free.applications.activities

import android.view.View

import com.tenclouds.gaugeseekbar.GaugeSeekBar

import daltevo.free.applications.R
import daltevo.free.applications.background.PlayerService
import daltevo.free.applications.utils.VerticalSeekBar

class EqualizerPresetClickListener(private val preset: Int, private val rootView: View)
    : View.OnClickListener {

    override fun onClick(view: View) {
        // The preset must be applied first so the band levels read below are the preset's values.
        PlayerService.player!!.equalizer!!.usePreset(preset.toShort())
        // Example: with MIN -1500, MAX 1500 and a band level of 300, (300 + 1500) * 100 / 3000
        // gives 60; integer division truncates any remainder.
        val seek1 =
            (PlayerService.player!!.equalizer!!.getBandLevel(0) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek2 =
            (PlayerService.player!!.equalizer!!.getBandLevel(1) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek3 =
            (PlayerService.player!!.equalizer!!.getBandLevel(2) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek4 =
            (PlayerService.player!!.equalizer!!.getBandLevel(3) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val seek5 =
            (PlayerService.player!!.equalizer!!.getBandLevel(4) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        rootView.findViewById<VerticalSeekBar>(R.id.seek1).progress = seek1
        rootView.findViewById<VerticalSeekBar>(R.id.seek2).progress = seek2
        rootView.findViewById<VerticalSeekBar>(R.id.seek3).progress = seek3
        rootView.findViewById<VerticalSeekBar>(R.id.seek4).progress = seek4
        rootView.findViewById<VerticalSeekBar>(R.id.seek5).progress = seek5
        // The gauge takes a fraction, so the rounded strength is divided by 1000, undoing the
        // scaling in BassStrengthCallback.
        rootView.findViewById<GaugeSeekBar>(R.id.seek6).setProgress(PlayerService.player!!.bassBoost!!.roundedStrength.toFloat() / 1000f)
    }
}
