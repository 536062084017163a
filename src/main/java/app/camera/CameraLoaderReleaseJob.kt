package app.camera

import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.withContext

/**
 * Releases the camera on the camera loader's dispatcher (launched from onPause).
 */
internal suspend fun cameraLoaderReleaseJob(activity: Act_Main) {
    activity.cameraLoader.apply {
        // Suspends until releaseCamera finishes on the loader's dispatcher.
        withContext(dispatcher) { releaseCamera() }
    }
}
