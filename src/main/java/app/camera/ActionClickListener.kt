/*
 * Routes a click by the mode number fixed at construction. Mode 0 toggles the renderer between
 * paused and playing, mode 1 flips the light button, mode 2 opens settings for a result, and mode
 * 3 saves an image after a storage permission check. Any other mode runs a permission dialog's
 * callback and closes the dialog. In modes 0 to 3, param must be an Act_Main, and in the default
 * mode a PermissionDialogActivity. A wrong type fails with a ClassCastException at the cast.
 */
package app.camera

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import permission.PermissionChecker
import permission.PermissionDialogActivity
import permission.SavePermissionRequest
import permission.SSPermissionParam
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.Act_Settings
import kotlinx.coroutines.launch

class ActionClickListener(val param: Any, val mode: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (this.mode) {
            0 -> {
                // Reading paused outside the lock only chooses the branch, and the resume branch
                // checks it again under the frames lock.
                if (!(param as Act_Main).gpuImage.renderer.paused) {
                    param.layoutPlay.visibility = View.VISIBLE
                    param.layoutPause.visibility = View.INVISIBLE
                    param.gpuImage.renderer.pause()
                } else {
                    param.layoutPlay.visibility = View.INVISIBLE
                    param.layoutPause.visibility = View.VISIBLE
                    val renderer = param.gpuImage.renderer
                    // Resume with the frame at the current index
                    synchronized(renderer.frames) {
                        // If paused was cleared between the outer check and taking the lock,
                        // nothing changes here. Otherwise currentFrame is read from frames at
                        // frameIndex, so frameIndex must be in range.
                        if (renderer.paused) {
                            renderer.paused = false
                            renderer.currentFrame = renderer.frames[renderer.frameIndex]
                        }
                    }
                    // The save button is enabled and shown only on resume, and the pause branch
                    // leaves it as it was.
                    param.saveButton.isEnabled = true
                    param.saveButton.visibility = View.VISIBLE
                }
                // Both branches end by refreshing the GL layout after the paused state and
                // controls have changed.
                param.updateGlLayout()
            }

            1 -> {
                (param as Act_Main).lightButton.isSelected = !param.lightButton.isSelected
                param.updateGlLayout()
            }

            // Request code 1000 identifies this settings launch when its result comes back to
            // Act_Main.
            2 -> (param as Act_Main).startActivityForResult(
                Intent(param, Act_Settings::class.java),
                1000
            )


            // On API 29 (Q) and newer, saving skips the WRITE_EXTERNAL_STORAGE check. Below that,
            // the permission must already be granted, or a request is made instead.
            3 ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PermissionChecker.isGranted(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    (param as Act_Main).saveImage()
                } else {
                    val params = SSPermissionParam(
                        param as Act_Main,
                        ArrayList(), ArrayList(), true, true, true
                    )
                    params.requiredPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    params.forceFinishIfRequiredRequestFail = false
                    // The request runs in lifecycleScope, which needs an AppCompatActivity, so any
                    // other activity type throws IllegalStateException.
                    val activity = params.activity as? AppCompatActivity
                        ?: throw IllegalStateException("AppCompatActivity\uc5d0\uc11c\ub9cc \uac00\ub2a5\ud569\ub2c8\ub2e4.")
                    // The coroutine is tied to the activity's lifecycle and is cancelled if the
                    // activity is destroyed before it finishes.
                    activity.lifecycleScope.launch { SavePermissionRequest(params, param).invoke() }
                }

            else -> {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                val dialog = (param as PermissionDialogActivity)
                dialog.callback()
                dialog.dismiss()
            }
        }
    }
}
