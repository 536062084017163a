/*
 * Tests the save button on a device reported as API 28 while the CAMERA permission is granted.
 * `startedAndGranted` launches `Act_Main` under the Korean rule, closes the guide and sets
 * `SDK_INT` to 28. `saveAndAnswer` clicks save, builds the `PermissionHelperActivity` from the
 * intent `Act_Main` started, lets the test answer the OS dialog in it, and walks both activities
 * through the lifecycle. `restore` puts back `SDK_INT` and the country flag, because both are
 * global and outlive the test.
 */
package permission

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixdedex.handmirror.Act_Main
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sspermission.PermissionHelperActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The save button below API 29 without WRITE_EXTERNAL_STORAGE: asked through the helper activity. */
@RunWith(RobolectricTestRunner::class)
class PermissionSaveFlowTest {
  /**
   * Lifecycle controller of the main activity under test.
   */
  private lateinit var main: ActivityController<Act_Main>

  @Before
  fun startedAndGranted() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    main = launchMain(korea = true)
    // Closes the guide so the camera request it precedes can complete. CAMERA is already granted.
    guide()!!.findViewById<View>(R.id.cancel)!!.performClick()
    // With a condition that never holds, this just runs the main looper for 300 ms.
    idleUntil(300) { false }
    // The save button's own version check: only SDK 35 runs here, so the device reports 28.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
  }

  @After
  fun restore() {
    // Puts back the only SDK level these tests run on.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    SSCore.isUnderKoreaLaw = false
  }

  /** Clicks save; the helper activity comes up over Act_Main, the user answers, and it goes away. */
  private fun saveAndAnswer(answer: (PermissionHelperActivity) -> Unit) {
    main.get().findViewById<View>(com.ixdedex.handmirror.R.id.pic_capture_button)!!.performClick()
    idleUntil(300) { false }
    // The intent `Act_Main` started for the helper. It is consumed here and used to build the
    // helper.
    val intent = shadowOf(main.get()).nextStartedActivity
    assertEquals(PermissionHelperActivity::class.java.name, intent.component!!.className)
    // Pausing main before the helper starts, and resuming it after the helper finishes, follows
    // the order Android uses for an activity on top.
    main.pause()
    val helper = Robolectric.buildActivity(PermissionHelperActivity::class.java, intent).setup()
    answer(helper.get())
    assertTrue("helper finishes", idleUntil { helper.get().isFinishing })
    helper.pause()
    main.resume()
    helper.stop().destroy()
    idleUntil(300) { false }
  }

  @Test
  fun grantedInHelperThenSaved() {
    // Only WRITE_EXTERNAL_STORAGE is asked, since CAMERA is already granted.
    saveAndAnswer { assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), answerOsDialog(it, grant = true)) }

    // A granted permission lets the save go on: a progress dialog shows and the button is disabled
    // during the save.
    assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
    assertFalse(main.get().saveButton.isEnabled)
  }

  @Test
  fun deniedInHelperShowsNoticeAndAppStays() {
    saveAndAnswer {
      // A denial without rationale brings up the settings alert inside the helper. Cancelling it
      // lets the helper finish.
      answerOsDialog(it, grant = false)
      val (alert, message) = alert()!!
      assertEquals(MOVE_TO_SETTINGS, message)
      alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    // Back in `Act_Main`, a notice names the missing permission. The save button stays enabled and
    // the activity is not finished.
    val (notice, message) = alert()!!
    assertEquals(app.getString(R.string.msg_check_not_granted_perms), message)
    assertEquals(app.getString(R.string.msg_allow_allow), notice.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    assertTrue(main.get().saveButton.isEnabled)
    assertFalse(main.get().isFinishing)
  }
}
