/*
 * Logs an error-level message on click and changes nothing else.
 */
package daltevo.free.applications.activities

import android.util.Log
import android.view.View

object EqualizerSetupClickListener
    : View.OnClickListener {

    override fun onClick(view: View) {
        Log.e("AB", "INIT")
    }
}
