package gpuimage

import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.nio.IntBuffer
import jp.co.cyberagent.android.gpuimage.GPUImage

/**
 * Saves what the renderer has just drawn as a JPEG named fileName in the public Pictures folder.
 * It runs on the GL thread from the renderer's runOnDrawEnd queue and reports the saved file's
 * uri (null on failure) to the listener on the main thread.
 */
class CaptureTask(
    val gpuImage: GpuImage,
    val fileName: String,
    val listener: GPUImage.OnPictureSavedListener
) : Runnable {
    override fun run() {
        val uri = try {
            save(readPixels())
        } catch (e: Exception) {
            Log.e("CaptureTask", "save failed", e)
            null
        }
        GpuImage.mainHandler?.post { listener.onPictureSaved(uri) }
    }

    /** GL rows run bottom-up: they are flipped into the bitmap's top-down order. */
    private fun readPixels(): Bitmap {
        val renderer = gpuImage.renderer
        val w = renderer.outputWidth
        val h = renderer.outputHeight
        val buffer = IntBuffer.allocate(w * h)
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        val pixels = buffer.array()
        val flipped = IntArray(w * h)
        for (y in 0 until h) {
            System.arraycopy(pixels, y * w, flipped, (h - 1 - y) * w, w)
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            copyPixelsFromBuffer(IntBuffer.wrap(flipped))
        }
    }

    @Suppress("DEPRECATION")
    private fun save(bitmap: Bitmap): Uri? {
        val context = gpuImage.context!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            resolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            return uri
        }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, fileName)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        return Uri.fromFile(file)
    }
}
