package permission

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Shows the dialog now when the activity is started, otherwise on its next start; a finishing or
 * destroyed activity shows nothing.
 */
internal fun showWhenReady(dialog: Dialog, activity: Activity, show: () -> Unit) {
  if (activity.isFinishing || activity.isDestroyed) return
  val lifecycle = (activity as? LifecycleOwner)?.lifecycle
  if (lifecycle == null || lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
    show()
    return
  }
  lifecycle.addObserver(object : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
      lifecycle.removeObserver(this)
      show()
    }

    override fun onDestroy(owner: LifecycleOwner) {
      lifecycle.removeObserver(this)
    }
  })
}
