/*
 * Shows a permission guide dialog at most until it succeeds, then requests only the essential
 * permissions and reports what is still not granted. Whether to show the guide is kept in a
 * private preferences file under PERMISSION_DIALOG_KEY. The flag is cleared only after the guide
 * was shown and every essential permission ended up granted, so a failed run shows the guide
 * again.
 */
package permission

import android.content.Context
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.sscore.SSCore
import kr.co.sysavan.sscore.SharedApp

internal const val PERMISSION_DIALOG_KEY = "SHOW_PERMISSION_DIALOG"

internal suspend fun runDialogFlow(param: SSPermissionParam, checker: PermissionCheckRunner): PermissionResult {
    val preferences = SharedApp.sharedApplication.getSharedPreferences(PERMISSION_DIALOG_KEY, Context.MODE_PRIVATE)
    // Defaults to true; the guide is also shown only under Korean law.
    val showGuide = preferences.getBoolean(PERMISSION_DIALOG_KEY, true) && SSCore.isUnderKoreaLaw

    if (showGuide) {
        // Wait until the guide dialog is closed.
        suspendCancellableCoroutine<Unit> { cont ->
            val dialog = PermissionDialogActivity(param) { cont.resume(Unit) }
            dialog.setCancelable(false)
            dialog.show()
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }

    val essentialOnly = param.copy()
    essentialOnly.optionalPerms.clear()
    // The checker drops the flow's own result, so the outcome is read again below.
    checker.run(essentialOnly)

    val result = param.findNotGranted()
    if (showGuide && result.essentialGranted) {
        val editor = preferences.edit()
        editor.putBoolean(PERMISSION_DIALOG_KEY, false)
        editor.apply()
    }
    return result
}
