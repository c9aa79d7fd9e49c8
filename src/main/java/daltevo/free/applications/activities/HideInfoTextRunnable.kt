/*
 * Hides the activity's info text when run; gesture listeners post it with a delay so their
 * feedback text disappears again.
 */
package daltevo.free.applications.activities

import android.view.View
import android.widget.TextView

import daltevo.free.applications.R

class HideInfoTextRunnable(private val activity: PlayerActivity) : Runnable {

    /**
     * Secondary constructors let gesture listeners pass themselves and supply their activity.
     */
    constructor(listener: TouchTypeListener) : this(listener.activity)

    constructor(listener: PlayerActivityTouchListener) : this(listener.activity)

    override fun run() {
        val text = activity.findViewById<TextView>(R.id.infoText)
        text.visibility = View.GONE
    }
}
