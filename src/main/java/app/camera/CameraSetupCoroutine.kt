/*
 * Opens the camera with the given id and sets it up for a mirrored GPU preview. The old camera is
 * released on the holder's dispatcher first; if the new one fails to open, the UI panel call gets
 * true and setup stops. Preview size, NV21 format, the widest fps range and continuous focus are
 * written into one Parameters object, and a YUV-to-RGB filter is installed on the activity's
 * GPUImage. Exposure is synced on the holder's dispatcher before the parameters are applied, and
 * then the renderer is bound to the camera with rotation and a horizontal flip. Any later
 * throwable goes to Crashlytics and is not rethrown.
 */
package app.camera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.opengl.GLSurfaceView
import app.log.CameraOrientation
import com.ixdedex.handmirror.Act_Main
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gpuimage.YuvFilter
import app.util.AppUtils
import jp.co.cyberagent.android.gpuimage.util.Rotation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setupCamera(cameraHolder: CameraHolder, cameraId: Int, activity: Act_Main) {
    withContext(cameraHolder.dispatcher) {
        cameraHolder.releaseCamera()
    }
    cameraHolder.cameraId = cameraId
    runCatching {
        // Open the camera
        cameraHolder.camera = Camera.open(cameraId) ?: throw RuntimeException("camerainstance null")
        // On success uiPanelVisibilityJob gets false; the failure path below passes true instead.
        withContext(Dispatchers.Main) { uiPanelVisibilityJob(false, activity) }
    }.onFailure { e ->
        withContext(Dispatchers.Main) { uiPanelVisibilityJob(true, activity) }
        Act_Main.logger.error("", e)
        // This return leaves setupCamera itself, because onFailure is inline, so no configuration
        // runs after a failed open.
        return
    }
    val camera = cameraHolder.camera ?: return
    try {
        val params = camera.parameters
        val cameraRotation: Int = CameraOrientation.cameraDisplayOrientation(activity, cameraHolder.cameraId)
        val previewSize = AppUtils.choosePreviewSize(params, activity)
        params.setPreviewSize(previewSize.width, previewSize.height)
        // A 90 or 270 degree rotation swaps the sides: a 1280x720 preview at 90 gives an aspect of
        // 720x1280, while 0 or 180 keeps 1280x720.
        activity.aspectRatio = when (cameraRotation % 180) {
            0 -> previewSize
            else -> PreviewSize(previewSize.height, previewSize.width)
        }
        Act_Main.logger.info("setting size = ${previewSize.width} ${previewSize.height}")
        val filter = YuvFilter("varying highp vec2 textureCoordinate;\n\nuniform sampler2D inputImageTexture;\nuniform sampler2D inputImageTexture2;\nuniform lowp float show;\nuniform mediump float exposure;\n \n void main()\n {\n     mediump float yy = texture2D(inputImageTexture, textureCoordinate).r;\n     mediump float vv = texture2D(inputImageTexture2, textureCoordinate).r-0.5;\n     mediump float uu = texture2D(inputImageTexture2, textureCoordinate).a-0.5;\n     mediump float rr = clamp(yy+1.13983*vv,0.0,1.0);\n     mediump float gg = clamp(yy-0.58060*vv-0.39465*uu,0.0,1.0);\n     mediump float bb = clamp(yy+2.03211*uu,0.0,1.0);\n     \n     gl_FragColor = vec4(show*pow(2.0, exposure)*vec3(rr,gg,bb),1.0);\n }")
        // Exposure 0 makes the shader factor pow(2.0, 0.0) = 1, so colors start unscaled.
        filter.exposure = 0f
        filter.textureIds = intArrayOf(-1, -1)
        activity.yuvFilter = filter
        // The shader reads Y from the first texture and takes V and U from the r and a channels of
        // the second, which fits NV21's interleaved V/U plane.
        params.previewFormat = ImageFormat.NV21

        // If a getter throws, the bounds keep their previous values, which are 0 on a new holder.
        runCatching {
            cameraHolder.minExposure = params.minExposureCompensation
            cameraHolder.maxExposure = params.maxExposureCompensation
        }

        Act_Main.logger.info("ExposureCompensation = ${cameraHolder.minExposure} ${cameraHolder.maxExposure}")

        // Get the supported ranges
        var previewFrameRateMax = 0
        // Starts at min 1000000 and max 0. Ranges [15000,30000], [7500,30000], [30000,30000] trace
        // as: the first is taken; the second is skipped because its max is not higher; the third
        // is skipped because 30000 > 15000.
        var previewFrameRateMin = 1000000
        for (range in params.supportedPreviewFpsRange) {
            val supportedFrameRateMin = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]
            val supportedFrameRateMax = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
            Act_Main.logger.info("supported preview fps range : $supportedFrameRateMin - $supportedFrameRateMax")
            if (supportedFrameRateMin <= previewFrameRateMin && supportedFrameRateMax > previewFrameRateMax) {
                previewFrameRateMin = supportedFrameRateMin
                previewFrameRateMax = supportedFrameRateMax
            }
        }
        val tempFpsArray = IntArray(2)
        params.getPreviewFpsRange(tempFpsArray)
        Act_Main.logger.info("current preview fps range : ${tempFpsArray[0]} - ${tempFpsArray[1]}")
        Act_Main.logger.info("new preview fps range : $previewFrameRateMin - $previewFrameRateMax")
        params.setPreviewFpsRange(previewFrameRateMin, previewFrameRateMax)
        val modes = params.supportedFocusModes
        // Continuous-picture focus is preferred, then continuous-video; if neither is supported
        // the focus mode is left as the camera reports it.
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }

        activity.gpuImage.let { gpuImage ->
            gpuImage.renderer.setFilter(filter)
            gpuImage.requestRender()
        }

        // The exposure sync runs on the camera thread before the parameters are applied. Any
        // failure in it, or in the assignment, is swallowed, so the camera keeps its earlier
        // settings.
        runCatching {
            withContext(cameraHolder.dispatcher) {
                ExposureSync(cameraHolder, cameraHolder.activity, params, null).invokeSuspend(Unit)
            }
            cameraHolder.camera!!.parameters = params
        }

        val gpuImage = activity.gpuImage
        val openedCamera = cameraHolder.camera
        // Continuous mode redraws on its own as frames arrive, rather than only when requestRender
        // is called.
        gpuImage.view!!.apply {
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)
        }
        gpuImage.renderer.let {
            it.deleteImage()
            it.setUpSurfaceTexture(openedCamera)
            // Only 90, 180 and 270 map to a rotation; 0 and any other value give NORMAL.
            it.rotationMode = when (cameraRotation) {
                90 -> Rotation.ROTATION_90
                180 -> Rotation.ROTATION_180
                270 -> Rotation.ROTATION_270
                else -> Rotation.NORMAL
            }
            // The horizontal flip makes the preview read as a mirror image.
            it.flipHorizontal = true
            it.adjustImageScaling()
            it.gpuImage = gpuImage
            gpuImage.requestRender()
        }

        // The layout update runs on the main thread, after aspectRatio has been set above.
        withContext(Dispatchers.Main) { activity.updateGlLayout() }
    } catch (t: Throwable) {
        // The failure is recorded and not rethrown, so the caller carries on as if setup had
        // ended.
        FirebaseCrashlytics.getInstance().recordException(t)
    }
}
