package app.log

import android.app.Activity
import android.hardware.Camera
import android.view.Surface

object CameraOrientation {
    /**
     * The clockwise rotation, in degrees, that shows the camera's picture upright on the current
     * display. A front camera is compensated for its mirroring, as in Camera.setDisplayOrientation.
     */
    @Suppress("DEPRECATION")
    fun cameraDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }
}
