package gpuimage

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Handler

/**
 * Joins the mirror's GL view and its renderer. Act_Main builds it; the camera setup hands the
 * renderer its camera and filter.
 */
class GpuImage {
    companion object {
        /** Main-thread handler, on which a finished capture reports back. */
        @JvmStatic
        var mainHandler: Handler? = null
    }

    var context: Context? = null
    lateinit var renderer: GpuImageRenderer
    var view: GLSurfaceView? = null

    fun requestRender() {
        view?.requestRender()
    }
}
