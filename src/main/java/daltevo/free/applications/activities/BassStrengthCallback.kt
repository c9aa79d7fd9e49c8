/*
 * Stores strength times 1000, rounded, as the player's bass strength; 0.2504 becomes 250.
 */
package daltevo.free.applications.activities

import daltevo.free.applications.background.PlayerService

object BassStrengthCallback : (Float) -> Unit {
    override fun invoke(strength: Float) {
        PlayerService.player!!.bassStrength = Math.round(strength * 1000)
    }
}
