/*
 * Multiplies the strength fraction by 1000 and rounds it to set the shared player's bass strength,
 * so 0.4567 becomes 457.
 */
package daltevo.free.applications.activities

import daltevo.free.applications.background.PlayerService

object BassStrengthListener: ( Float) -> Unit {
    override fun invoke(strength: Float) {
        PlayerService.player!!.setBassStrength(Math.round(strength * 1000))
    }
}
