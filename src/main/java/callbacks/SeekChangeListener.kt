package callbacks

import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.camera.applyCameraParamsJob
import app.util.AppUtils
import com.ixdedex.handmirror.Act_Main
import controls.OnSeekBarChangeListener
import controls.SeekBarBase
import kotlinx.coroutines.launch

/**
 * The main screen's slider listener. Mode 6 is the brightness slider: progress 0..100 gives
 * seekScale -1..1, applied to the camera's exposure. Mode 5 is the back-light size slider: the
 * progress is stored as BackLightSize and the mirror view re-laid out.
 */
class SeekChangeListener(val activity: Act_Main, val mode: Int) : OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBarBase, progress: Int, fromUser: Boolean) {
        when (mode) {
            6 -> {
                activity.seekScale = (progress - 50) / 50f
                activity.lifecycleScope.launch { applyCameraParamsJob(activity) }
            }

            else -> {
                AppUtils.preferences.edit { putString("BackLightSize", progress.toString()) }
                activity.updateGlLayout()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBarBase) {}

    override fun onStopTrackingTouch(seekBar: SeekBarBase) {}
}
