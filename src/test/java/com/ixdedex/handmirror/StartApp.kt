/*
 * A single Robolectric test that stages a device, starts the app the way the launcher would, and
 * records what the user would see. device() sets the GL ES version and registers a configured
 * front camera before anything starts. start() then runs the startup provider, launches the
 * activity named by the package's launch intent and pumps the main looper in real time. Along the
 * way it cancels a showing dialog, grants a pending permission request between pause and resume,
 * draws the screen to a PNG and prints the visible view tree through describe().
 */
package com.ixdedex.handmirror

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog

/**
 * The start: does what Android does when the user taps the launcher icon, and no more. Runs the androidx.startup
 * provider, gives the device a front camera and GL ES 2.0, launches the launcher activity, answers the OS permission
 * request as a user would (grant), then writes target/start-screen.png and prints what is on the screen.
 * Run: mvn -B -q test -Dtest=StartApp -Dredirect.test.output=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Pumps the main looper for the given wall-clock time in 10 ms steps, so work that other threads
   * post to it is handled as it arrives.
   */
  private fun idle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  private fun device() {
    // 0x20000 is GL ES 2.0 in the major << 16 | minor encoding.
    shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
      .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    // The camera is opened only to set its parameters, and it is released before the app opens it.
    val camera = Camera.open(0)
    val params = camera.parameters
    Shadow.extract<ShadowCamera.ShadowParameters>(params).apply {
      initSupportedPreviewSizes()
      addSupportedPreviewSize(1280, 720)
      addSupportedPreviewSize(640, 480)
      addSupportedPreviewSize(320, 240)
    }
    // An exposure range of -6..6 in steps of 0.333333, about ±2 EV.
    params.set("min-exposure-compensation", -6)
    params.set("max-exposure-compensation", 6)
    params.set("exposure-compensation-step", "0.333333")
    camera.parameters = params
    camera.release()
  }

  /** The user's answer to the OS permission dialog: allow all. */
  private fun grantRequest(activity: Activity): Boolean {
    // Returns false when no permission request, or no activity started for result, has been
    // recorded.
    val request = shadowOf(activity).lastRequestedPermission ?: return false
    val started = shadowOf(activity).nextStartedActivityForResult ?: return false
    shadowOf(app).grantPermissions(*request.requestedPermissions)
    println("OS permission request answered: allow ${request.requestedPermissions.toList()}")
    // A zeroed IntArray marks every requested permission as granted, since PERMISSION_GRANTED is
    // 0.
    val data = Intent()
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size))
    // The answer goes back as the result of the activity that the request started.
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
    return true
  }

  private fun describe(view: View, depth: Int, out: StringBuilder) {
    // An invisible view is skipped along with its whole subtree. Only views with a resource name
    // or text are printed, indented two spaces per depth, but the children of unnamed containers
    // are still visited.
    if (view.visibility != View.VISIBLE) return
    // Generated ids have no entry name and the lookup throws, so runCatching turns that case into
    // null.
    val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
    val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
    if (id != null || text.isNotEmpty()) {
      out.append("  ".repeat(depth)).append(view.javaClass.simpleName).append(id?.let { " #$it" } ?: "")
        .append(" ${view.width}x${view.height}").append(text).append('\n')
    }
    if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
  }

  @Test
  fun start() {
    // The fake camera and the GL version have to exist before the activity starts.
    device()
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ixdedex.handmirror.androidx-startup")
    // The launch intent comes from the manifest's launcher activity; !! fails the test when there
    // is none.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
    val activity = controller.setup().get()
    idle(1000)
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
      val out = StringBuilder()
      describe(dialog.window!!.decorView, 1, out)
      println("Dialog shown (${dialog.javaClass.simpleName}):\n$out")
      // If the dialog has no such view, nothing is clicked.
      dialog.findViewById<View>(permission.R.id.cancel)?.performClick()
      idle(500)
    }
    // The OS dialog covers the activity: it pauses, the user answers, it resumes.
    if (shadowOf(activity).lastRequestedPermission != null) {
      controller.pause()
      grantRequest(activity)
      controller.resume()
      idle(1500)
    }

    val root = activity.window.decorView
    // The bitmap takes the decor view's laid-out size, and native graphics mode makes the draw
    // produce real pixels.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val png = File("target/start-screen.png").apply { parentFile!!.mkdirs() }
    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val out = StringBuilder()
    describe(root, 1, out)
    println("Screen of ${activity.javaClass.simpleName} (${root.width}x${root.height}), written to $png:\n$out")
    (activity as? Act_Main)?.cameraLoader?.camera?.parameters?.previewSize?.let { println("Front camera preview: ${it.width}x${it.height}") }
    (activity as? Act_Main)?.findViewById<ViewGroup>(R.id.adContainer)?.let { println("Ad strip: ${it.height} px, ${it.childCount} view(s) in it") }
    // checkSelfPermission returns 0 for a granted permission.
    println("Camera permission granted: ${app.checkSelfPermission(android.Manifest.permission.CAMERA) == 0}; finishing: ${activity.isFinishing}")
  }
}
