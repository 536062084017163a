/*
 * Fades Act_Main's UI panel on a touch down. Mode 0 fades it from full opacity to 0.1, and any
 * other mode fades it from 0.1 back to full, each over 300 ms. The activity's fadeAnimation field
 * is a shared guard, so a new fade starts only while it is null. The given listener is attached to
 * each animation it creates.
 */
package app.camera

import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import com.ixdedex.handmirror.Act_Main

class FadeTouchListener(
    val activity: Act_Main,
    val listener: UiAnimationListener,
    val mode: Int
) :
    View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (this.mode) {
            0 -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // A touch during an ongoing fade is ignored until fadeAnimation is set back to
                    // null.
                    if (this.activity.fadeAnimation == null) {
                        val fadeUI = AlphaAnimation(1.0f, 0.1f)
                        fadeUI.duration = 300
                        // fillAfter keeps the panel at the final alpha after the animation ends
                        // instead of snapping back.
                        fadeUI.fillAfter = true
                        fadeUI.setAnimationListener(listener)
                        activity.fadeAnimation = fadeUI
                        activity.rlUIPanel.startAnimation(fadeUI)
                    }
                }
            }

            else -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    if (this.activity.fadeAnimation == null) {
                        val fadeUI = AlphaAnimation(0.1f, 1.0f)
                        fadeUI.duration = 300
                        fadeUI.fillAfter = true
                        fadeUI.setAnimationListener(listener)
                        activity.fadeAnimation = fadeUI
                        activity.rlUIPanel.startAnimation(fadeUI)
                    }
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        return false
    }
}
