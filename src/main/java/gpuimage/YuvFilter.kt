package gpuimage

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Draws an NV21 camera frame from two textures: Y in textureIds[0] (luminance) and the
 * interleaved VU plane in textureIds[1] (luminance-alpha: V in .r, U in .a). The fragment shader
 * turns them into RGB and scales by show * 2^exposure.
 */
class YuvFilter(fragmentShader: String) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, fragmentShader) {
    @JvmField
    var exposure = 0f

    @JvmField
    var exposureLocation = 0
    var textureIds = intArrayOf(-1, -1)
    private var texture2Location = 0
    private var showLocation = 0

    override fun onInit() {
        super.onInit()
        texture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2")
        showLocation = GLES20.glGetUniformLocation(program, "show")
        exposureLocation = GLES20.glGetUniformLocation(program, "exposure")
    }

    override fun onInitialized() {
        super.onInitialized()
        setFloat(exposureLocation, exposure)
    }

    override fun onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1])
        GLES20.glUniform1i(texture2Location, 3)
        // Black until both planes of a frame have been uploaded.
        GLES20.glUniform1f(showLocation, if (textureIds[0] != -1 && textureIds[1] != -1) 1f else 0f)
    }

    public override fun setFloat(location: Int, floatValue: Float) {
        super.setFloat(location, floatValue)
    }
}
