package permission

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ixdedex.handmirror.Act_Main
import kr.co.sysavan.sscore.SSCore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionExploreTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun waitFor(ms: Long = 3000, cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      if (cond()) return true
      Thread.sleep(10)
    }
    return false
  }

  private fun answer(act: Activity, vararg results: Boolean) {
    val req = shadowOf(act).lastRequestedPermission
    val intent = shadowOf(act).nextStartedActivityForResult.intent
    println("answer request ${req.requestedPermissions.toList()} code=${req.requestCode} intent=$intent")
    req.requestedPermissions.forEachIndexed { i, p -> if (results[i]) shadowOf(app).grantPermissions(p) else shadowOf(app).denyPermissions(p) }
    val data = Intent()
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
      .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results.map { if (it) 0 else -1 }.toIntArray())
    shadowOf(act).receiveResult(intent, Activity.RESULT_OK, data)
  }

  private fun start(): Act_Main {
    Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.ixdedex.handmirror.androidx-startup")
    val ci = ConfigurationInfo().apply { reqGlEsVersion = 0x20000 }
    shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setDeviceConfigurationInfo(ci)
    return Robolectric.buildActivity(Act_Main::class.java).setup().get()
  }

  @Test
  fun grant() {
    SSCore.isUnderKoreaLaw = true
    println("requested=" + PermissionChecker.deferredInit.value.toList())
    val act = start()
    println("dialog shown: " + waitFor { ShadowDialog.getLatestDialog() is PermissionDialogActivity })
    val dlg = ShadowDialog.getLatestDialog() as PermissionDialogActivity
    val list = dlg.findViewById<RecyclerView>(R.id.list)!!
    list.measure(0, 0); list.layout(0, 0, 1000, 3000)
    println("rows=" + list.adapter!!.itemCount + " children=" + list.childCount + " types=" + (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
    println("before close, lastRequested=" + shadowOf(act).lastRequestedPermission)
    dlg.findViewById<android.view.View>(R.id.cancel)!!.performClick()
    println("requested: " + waitFor { shadowOf(act).lastRequestedPermission != null })
    answer(act, true)
    waitFor(500) { false }
    println("flag=" + app.getSharedPreferences("SHOW_PERMISSION_DIALOG", 0).all + " finishing=" + act.isFinishing + " showing=" + dlg.isShowing)
  }
}
