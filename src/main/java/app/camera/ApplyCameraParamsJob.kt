package app.camera

import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.withContext

/**
 * Applies the camera parameters on the camera loader's dispatcher.
 */
internal suspend fun applyCameraParamsJob(activity: Act_Main) {
    activity.cameraLoader.apply {
        // activity is read in the caller's context, before switching dispatchers.
        val target = activity
        withContext(dispatcher) { applyCameraParams(this@apply, target) }
    }
}
