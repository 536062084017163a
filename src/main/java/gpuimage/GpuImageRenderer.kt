package gpuimage

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.LinkedList
import java.util.Queue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/**
 * Renders the camera's NV21 preview frames through the current filter. Frames are copied into a
 * ring of two slots (the camera fills one while GL reads the other); while paused, arriving frames
 * are dropped, so the frozen frame stays on screen until play.
 */
@Suppress("DEPRECATION")
class GpuImageRenderer(filter: GPUImageFilter) : GLSurfaceView.Renderer, Camera.PreviewCallback {
    /** The filter drawn; setFilter changes it on the GL thread. */
    var filter: GPUImageFilter = filter
        private set

    /** Tasks run on the GL thread before the frame is drawn. */
    val runOnDraw: Queue<Runnable> = LinkedList()

    /** Tasks run on the GL thread after the frame is drawn (e.g. a capture). */
    val runOnDrawEnd: Queue<Runnable> = LinkedList()

    var scaleType = GPUImage.ScaleType.CENTER_CROP
    var gpuImage: GpuImage? = null
    var rotationMode: Rotation = Rotation.NORMAL
    var flipHorizontal = false
    var flipVertical = false

    @Volatile
    var paused = false
    val frames = arrayOfNulls<ByteArray>(2)
    var frameIndex = 0
    var currentFrame: ByteArray? = null

    var outputWidth = 0
    var outputHeight = 0
    var imageWidth = 0
    var imageHeight = 0

    val glCubeBuffer: FloatBuffer = floatBuffer(GPUImageRenderer.CUBE)
    val glTextureBuffer: FloatBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION)
    private var surfaceTexture: SurfaceTexture? = null

    private fun floatBuffer(values: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values).position(0)
        }

    fun runOnDraw(runnable: Runnable) {
        synchronized(runOnDraw) { runOnDraw.add(runnable) }
    }

    private fun runAll(queue: Queue<Runnable>) {
        synchronized(queue) {
            while (queue.isNotEmpty()) queue.poll()?.run()
        }
    }

    fun setFilter(newFilter: GPUImageFilter) {
        runOnDraw {
            val old = filter
            filter = newFilter
            old.destroy()
            newFilter.ifNeedInit()
            GLES20.glUseProgram(newFilter.program)
            newFilter.onOutputSizeChanged(outputWidth, outputHeight)
        }
    }

    /** Drops the textures of the frame shown, on the GL thread. */
    fun deleteImage() {
        runOnDraw {
            (filter as? YuvFilter)?.let { yuv ->
                GLES20.glDeleteTextures(2, yuv.textureIds, 0)
                yuv.textureIds = intArrayOf(-1, -1)
            }
        }
    }

    /**
     * Takes the camera's preview frames from now on; the preview itself starts on the GL thread,
     * where the SurfaceTexture it needs is made.
     */
    fun setUpSurfaceTexture(camera: Camera?) {
        camera ?: return
        camera.setPreviewCallback(this)
        runOnDraw {
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            surfaceTexture?.release()
            surfaceTexture = SurfaceTexture(textures[0])
            try {
                camera.setPreviewTexture(surfaceTexture)
                camera.startPreview()
            } catch (e: Exception) {
                // The camera was released (onPause) before the GL thread got here.
                Log.w("GpuImageRenderer", "preview not started", e)
            }
        }
    }

    fun pause() {
        synchronized(frames) { paused = true }
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        synchronized(frames) {
            if (paused) return
            val size = camera.parameters.previewSize
            if (size.width != imageWidth || size.height != imageHeight) {
                imageWidth = size.width
                imageHeight = size.height
                for (i in frames.indices) frames[i] = ByteArray(imageWidth * imageHeight * 3 / 2)
                adjustImageScaling()
            }
            frameIndex = (frameIndex + 1) % frames.size
            val slot = frames[frameIndex]!!
            System.arraycopy(data, 0, slot, 0, minOf(data.size, slot.size))
            currentFrame = slot
        }
        gpuImage?.requestRender()
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        filter.ifNeedInit()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(filter.program)
        filter.onOutputSizeChanged(width, height)
        adjustImageScaling()
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        runAll(runOnDraw)
        val yuv = filter as? YuvFilter
        if (yuv != null) {
            synchronized(frames) {
                currentFrame?.let { uploadFrame(yuv, it) }
            }
            if (currentFrame != null) yuv.onDraw(yuv.textureIds[0], glCubeBuffer, glTextureBuffer)
        }
        runAll(runOnDrawEnd)
        surfaceTexture?.updateTexImage()
    }

    /** Y plane as a w x h luminance texture, the VU plane (from offset w*h) as w/2 x h/2 luminance-alpha. */
    private fun uploadFrame(yuv: YuvFilter, frame: ByteArray) {
        val w = imageWidth
        val h = imageHeight
        if (yuv.textureIds[0] == -1 || yuv.textureIds[1] == -1) {
            val ids = IntArray(2)
            GLES20.glGenTextures(2, ids, 0)
            for (id in ids) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id)
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            }
            yuv.textureIds = ids
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuv.textureIds[0])
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, 0, w * h))
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuv.textureIds[1])
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, w / 2, h / 2, 0,
            GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, w * h, w * h / 2))
    }

    /**
     * Sets the vertex and texture coordinates from the output and image sizes, the rotation and
     * the flips (as GPUImage does): CENTER_CROP cuts the texture, CENTER_INSIDE shrinks the cube.
     */
    fun adjustImageScaling() {
        if (outputWidth == 0 || outputHeight == 0 || imageWidth == 0 || imageHeight == 0) return
        var outW = outputWidth.toFloat()
        var outH = outputHeight.toFloat()
        if (rotationMode == Rotation.ROTATION_270 || rotationMode == Rotation.ROTATION_90) {
            outW = outputHeight.toFloat()
            outH = outputWidth.toFloat()
        }
        val ratioMax = maxOf(outW / imageWidth, outH / imageHeight)
        val ratioWidth = Math.round(imageWidth * ratioMax) / outW
        val ratioHeight = Math.round(imageHeight * ratioMax) / outH

        var cube = GPUImageRenderer.CUBE
        var textureCords = TextureRotationUtil.getRotation(rotationMode, flipHorizontal, flipVertical)
        if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
            val distHorizontal = (1 - 1 / ratioWidth) / 2
            val distVertical = (1 - 1 / ratioHeight) / 2
            textureCords = FloatArray(8) { i ->
                val d = if (i % 2 == 0) distHorizontal else distVertical
                if (textureCords[i] == 0f) d else 1 - d
            }
        } else {
            cube = FloatArray(8) { i -> cube[i] / (if (i % 2 == 0) ratioHeight else ratioWidth) }
        }
        glCubeBuffer.clear()
        glCubeBuffer.put(cube).position(0)
        glTextureBuffer.clear()
        glTextureBuffer.put(textureCords).position(0)
    }
}
