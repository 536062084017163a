/*
 * Tests the start-up permission flow of `Act_Main`: the guide dialog, the camera request and what
 * follows a denial. The top-level helpers are shared with the save-flow test. `launchMain`
 * prepares the process as a real launch would, `guide` and `alert` wait for a dialog to show, and
 * `answerOsDialog` answers the OS request with a result built like the system's. The preference
 * "SHOW_PERMISSION_DIALOG" records whether the guide still has to be shown. It defaults to true
 * and is expected to be cleared once the guide's flow succeeds.
 */
package permission

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import com.ixdedex.handmirror.Act_Main
import kr.co.sysavan.sscore.ActivityTracker
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SharedApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The Robolectric application of the current test.
 */
internal val app get() = RuntimeEnvironment.getApplication()

/**
 * Runs the main looper in 10 ms steps until `cond` holds (true) or `ms` passes (false). With a
 * condition that never holds, it just runs the looper for the whole time.
 */
internal fun idleUntil(ms: Long = 3000, cond: () -> Boolean): Boolean {
  val end = System.currentTimeMillis() + ms
  while (System.currentTimeMillis() < end) {
    shadowOf(Looper.getMainLooper()).idle()
    if (cond()) return true
    Thread.sleep(10)
  }
  return false
}

/** Launches Act_Main as Android does; [korea] is the country rule of the guide. */
internal fun launchMain(korea: Boolean): ActivityController<Act_Main> {
  // Global, so each test's `@After` resets it.
  SSCore.isUnderKoreaLaw = korea
  // Sets the GL ES version the device reports to the activity.
  shadowOf(app.getSystemService(ActivityManager::class.java))
    .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
  // Runs the androidx startup initializers, as the provider does when the process starts.
  Robolectric.setupContentProvider(InitializationProvider::class.java, "com.ixdedex.handmirror.androidx-startup")
  // The SDK initialises once per process; the sandbox keeps it for its first Application only.
  SharedApp.sharedApplication = app
  // Removing before adding keeps exactly one registration of the tracker across the tests in one
  // process.
  app.unregisterActivityLifecycleCallbacks(ActivityTracker.activityCallbacks)
  app.registerActivityLifecycleCallbacks(ActivityTracker.activityCallbacks)
  return Robolectric.buildActivity(Act_Main::class.java).setup()
}

/** The guide dialog, once shown. */
internal fun guide(): PermissionDialogActivity? =
  if (idleUntil(500) { (ShadowDialog.getLatestDialog() as? PermissionDialogActivity)?.isShowing == true })
    /**
     * Null if no guide is showing within 500 ms.
     */
    ShadowDialog.getLatestDialog() as PermissionDialogActivity else null

/** The user answers the OS permission dialog [activity] opened; returns the permissions it asked. */
internal fun answerOsDialog(activity: Activity, grant: Boolean): List<String> {
  // Fails if no permission request is started within 3 s.
  assertTrue("no OS request", idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
  val started = shadowOf(activity).nextStartedActivityForResult
  assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.intent.action)
  val asked = started.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
  // Sets the permission state before sending the result, so a later `checkSelfPermission` agrees
  // with it.
  if (grant) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
  val data = Intent()
    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { if (grant) 0 else -1 })
  shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
  idleUntil(200) { false }
  return asked.toList()
}

/** The alert shown last, with its message. */
internal fun alert(): Pair<AlertDialog, String>? {
  idleUntil(1000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
  val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
  // The message is read from the standard android.R.id.message view of the alert.
  return dialog to dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
}

/**
 * The text of the alert that offers the app's settings after a denial with no rationale.
 */
internal const val MOVE_TO_SETTINGS =
  "A permission the app needs was denied. Open the app's settings to allow it?"

@RunWith(RobolectricTestRunner::class)
class PermissionStartFlowTest {
  @After
  fun localeRule() {
    SSCore.isUnderKoreaLaw = false
  }

  /**
   * Defaults to true when the preference is unset, meaning the guide is still due.
   */
  private val guideFlag get() = app.getSharedPreferences("SHOW_PERMISSION_DIALOG", 0).getBoolean("SHOW_PERMISSION_DIALOG", true)

  @Test
  fun guideThenCameraRequestThenStartGoesOn() {
    val main = launchMain(korea = true)
    val dialog = guide()!!
    val list = dialog.findViewById<RecyclerView>(R.id.list)!!
    // Measuring and laying out makes the RecyclerView create its child views, so `getChildAt`
    // below has something to return.
    list.measure(0, 0)
    list.layout(0, 0, 1000, 3000)
    // Required title + CAMERA image, then the notice. WRITE_EXTERNAL_STORAGE (maxSdkVersion 28) is in
    // permission_optional, but the manifest does not request it on API 35: no optional section.
    assertEquals(listOf(0, 1, 3), (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
    assertTrue(app.resources.getStringArray(com.ixdedex.handmirror.R.array.permission_optional)
      .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    assertTrue((list.getChildAt(1) as android.widget.ImageView).drawable != null)
    // No OS request is made while the guide is showing.
    assertNull(shadowOf(main.get()).peekNextStartedActivityForResult())

    dialog.findViewById<android.view.View>(R.id.cancel)!!.performClick()
    assertFalse(dialog.isShowing)
    assertEquals(listOf(Manifest.permission.CAMERA), answerOsDialog(main.get(), grant = true))

    assertFalse(main.get().isFinishing)
    // The guide's flow succeeded, so the guide is not shown again.
    assertFalse(guideFlag)
  }

  @Test
  fun deniedWithRationaleIsAskedAgain() {
    val main = launchMain(korea = true)
    // With a rationale, a denial is followed by a second request rather than the settings alert.
    shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
    guide()!!.findViewById<android.view.View>(R.id.cancel)!!.performClick()

    answerOsDialog(main.get(), grant = false)
    assertEquals(listOf(Manifest.permission.CAMERA), answerOsDialog(main.get(), grant = true))
    assertFalse((ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true)
    assertFalse(main.get().isFinishing)
  }

  @Test
  fun permanentDenialAlertCancelledRunsExitHandlersAndFinishes() {
    val exits = mutableListOf<Boolean>()
    // The exit handler receives false when the app closes after a cancelled settings alert.
    SSCore.addExitAppPreHandler { exits.add(it) }
    val main = launchMain(korea = true)
    guide()!!.findViewById<android.view.View>(R.id.cancel)!!.performClick()

    answerOsDialog(main.get(), grant = false)
    val (alert, message) = alert()!!
    assertEquals(MOVE_TO_SETTINGS, message)
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    idleUntil(300) { false }

    assertEquals(listOf(false), exits)
    assertTrue(main.get().isFinishing)
    assertNull(shadowOf(main.get()).peekNextStartedActivityForResult())
    // Because the flow failed, the flag stays set.
    assertTrue("the guide shows again next start", guideFlag)
  }

  @Test
  fun permanentDenialAlertAcceptedWaitsForSettingsThenRechecks() {
    val main = launchMain(korea = true)
    guide()!!.findViewById<android.view.View>(R.id.cancel)!!.performClick()
    answerOsDialog(main.get(), grant = false)
    alert()!!.first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idleUntil(300) { false }

    val settings = shadowOf(main.get()).nextStartedActivityForResult.intent
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
    assertEquals("package:com.ixdedex.handmirror", settings.dataString)
    // In Settings the user allows the permission; the app's process leaves the front and comes back.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    idleUntil(300) { false }
    assertTrue("still waiting for the return", guideFlag)
    val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    // Pausing and resuming the process lifecycle stands for the return from Settings.
    process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    idleUntil(300) { false }

    assertNull("granted: not asked again", shadowOf(main.get()).peekNextStartedActivityForResult())
    assertFalse(main.get().isFinishing)
    assertFalse(guideFlag)
  }

  @Test
  fun noGuideOutsideKoreaNorOnceCleared() {
    // Outside Korea there is no guide, and the camera request comes straight away.
    val main = launchMain(korea = false)
    assertNull(guide())
    answerOsDialog(main.get(), grant = true)
    assertTrue("not shown, so not cleared", guideFlag)

    app.getSharedPreferences("SHOW_PERMISSION_DIALOG", 0).edit().putBoolean("SHOW_PERMISSION_DIALOG", false).commit()
    SSCore.isUnderKoreaLaw = true
    // Under the Korean rule, a cleared flag also means no guide.
    Robolectric.buildActivity(Act_Main::class.java).setup()
    assertNull(guide())
  }

  @Test
  fun guideListsOptionalPermissionsWithTheirDescription() {
    val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
    var closed = false
    // Lists CAMERA as required and two optional permissions, one of them unknown, which the list
    // still shows but without an image.
    val param = SSPermissionParam(host, mutableListOf(Manifest.permission.CAMERA),
      mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, "no.such.PERMISSION"), true, true, true)
    PermissionDialogActivity(param) { closed = true }.show()
    val dialog = guide()!!
    val list = dialog.findViewById<RecyclerView>(R.id.list)!!
    list.measure(0, 0)
    list.layout(0, 0, 1000, 5000)
    // required title, CAMERA; optional title, storage (the unknown one has no image); description; notice
    assertEquals(listOf(0, 1, 2, 3, 5, 7), (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
    // The 5000 px layout is tall enough for all six items to get views.
    assertEquals(6, list.childCount)
    dialog.findViewById<android.view.View>(R.id.cancel)!!.performClick()
    // Cancelling calls the close callback given to the dialog.
    assertTrue(closed)
  }
}
