/*
 * Shows either the status text or the UI panel, and hides the other with INVISIBLE, so both keep
 * their layout space.
 */
package app.camera

import android.view.View
import com.ixdedex.handmirror.Act_Main

/** view visibility の切替 */
fun uiPanelVisibilityJob(showStatus: Boolean, activity: Act_Main) {
    if(showStatus) {
        activity.statusText!!.visibility = View.VISIBLE
        activity.rlUIPanel.visibility = View.INVISIBLE
    } else {
        activity.statusText!!.visibility = View.INVISIBLE
        activity.rlUIPanel.visibility = View.VISIBLE
    }
}
