/*
 * Reads the held camera's parameters and passes them to ExposureSync on the holder's dispatcher.
 * The parameters are written back only when that call returns true, and a render is then
 * requested. Any error is recorded to Crashlytics instead of thrown.
 */
package app.camera

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.withContext

suspend fun applyCameraParams(cameraHolder: CameraHolder, owner: Act_Main) {
    // With no camera held, nothing runs and no render is requested.
    cameraHolder.camera?.let { camera ->
        try {
            val cp = camera.parameters

            val needPreviewSync = withContext(cameraHolder.dispatcher) {
                ExposureSync(cameraHolder, cameraHolder.activity, cp, null).invokeSuspend(Unit)
            }

            if (needPreviewSync as Boolean) {
                cameraHolder.camera!!.parameters = cp
            }
            owner.gpuImage.requestRender()
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
