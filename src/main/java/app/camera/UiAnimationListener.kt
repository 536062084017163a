/*
 * Handles the end of an animation on the main activity; start and repeat do nothing. Mode 0 hides
 * the save button. Any other mode clears the stored fade animation and toggles the touch panel's
 * visibility.
 */
package app.camera

import android.view.View
import android.view.animation.Animation
import com.ixdedex.handmirror.Act_Main

class UiAnimationListener(
    val activity: Act_Main,
    val mode: Int,
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        when(mode) {
            0 -> activity.saveButton.visibility =
                View.INVISIBLE

            else -> {
                activity.fadeAnimation = null
                activity.rlTouchPanelForShowUI.apply {
                    // Only VISIBLE becomes INVISIBLE; INVISIBLE and GONE both become VISIBLE.
                    visibility = when (visibility) {
                        View.VISIBLE -> View.INVISIBLE
                        else -> View.VISIBLE
                    }
                }
            }
        }
    }
}
