package daltevo.free.applications.activities

import android.view.View
import android.widget.TextView
import daltevo.free.applications.R

class HideInfoTextRunnable(private val listener: PlayerActivityTouchListener) : Runnable {
    /**
     * Hides unconditionally; activity.timeToHide is not checked here.
     */
    override fun run() {
        val view= listener.getActivity().findViewById<TextView>(R.id.infoText)
        view.visibility= View.GONE
    }

}
