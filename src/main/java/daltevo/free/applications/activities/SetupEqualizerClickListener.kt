/*
 * Click handler that only writes an error-level log entry.
 */
package daltevo.free.applications.activities

import android.util.Log
import android.view.View

object SetupEqualizerClickListener :View.OnClickListener{
    override fun onClick(view: View) {
        Log.e("AB","INIT")
    }
}
