/*
 * Keeps the open camera, its id and the exposure-compensation bounds read during setup. It also
 * owns a one-thread dispatcher, so release and exposure sync queued on it run one after another.
 * releaseCamera clears the preview callback, stops the preview and releases the camera before
 * dropping the reference.
 */
package app.camera

import android.hardware.Camera
import com.ixdedex.handmirror.Act_Main
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

class CameraHolder(
    val activity: Act_Main,
) {
    var cameraId = 0
    var camera: Camera? = null
    val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    @JvmField
    var minExposure: Int = 0
    @JvmField
    var maxExposure: Int = 0

    /** Stops the preview and frees the camera for the next Camera.open. */
    fun releaseCamera() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }
}
