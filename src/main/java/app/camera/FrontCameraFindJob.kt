/*
 * Looks up the camera in the caller's context, then moves only the setupCamera call to the
 * loader's dispatcher; setupCamera gets the first front-facing index, or -1.
 */
package app.camera

import android.hardware.Camera
import com.ixdedex.handmirror.Act_Main
import kotlinx.coroutines.withContext

/**
 * フロントカメラのIDを探し (見つからなければ -1)、そのIDでカメラをsetupする
 */
internal suspend fun frontCameraFindJob(activity: Act_Main) {
    activity.cameraLoader.apply {
        var cameraid = -1
        val info = Camera.CameraInfo()
        (0 until Camera.getNumberOfCameras()).firstOrNull{
            // One CameraInfo is reused, and each getCameraInfo call overwrites it before facing is
            // read.
            Camera.getCameraInfo(it, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraid = it
                true
            } else false
        }

        // 見つかったIDでカメラをsetupする
        val target = activity
        withContext(dispatcher) { setupCamera(this@apply, cameraid, target) }
    }
}
