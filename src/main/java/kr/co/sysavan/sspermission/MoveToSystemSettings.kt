/*
 * Asks the user, with a non-cancelable suspending dialog, whether to open this app's system
 * settings page, and if they agree, suspends until the process returns to the foreground; returns
 * false if declined, true after coming back.
 */
package kr.co.sysavan.sspermission

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.sscore.SystemSettings
import kr.co.sysavan.sscore.support.ui.SuspendAlertDialog

internal suspend fun showMoveToSystemSettingsAlert(activity: Activity): Boolean {
    val moveToSystemSettings = SuspendAlertDialog.Builder(activity, R.style.PermissionAlertDialogTheme)
        .setMessage(R.string.permission_move_to_settings_message)
        .setPositiveButton(R.string.permission_move_to_settings_ok)
        .setNegativeButton(R.string.permission_move_to_settings_cancel)
        .setCancelable(false)
        .show(false)
    // Only the positive button gives true; declining returns here without opening settings.
    if (!moveToSystemSettings) return false

    // 시스템설정으로 보냈다가 돌아오면 응답을 보내는 observer 만들기
    suspendCancellableCoroutine<Unit> { continuation ->
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val comeBackObserver = object: DefaultLifecycleObserver {
            // Adding an observer while already resumed delivers onResume at once, so this flag
            // keeps that first resume from ending the wait.
            var onPauseFlag = false

            override fun onResume(owner: LifecycleOwner) {
                if (onPauseFlag) {
                    // onPause->onReume 순서로 오면--> 시스템설정에 갔다가 다시 복귀한 것으로 간주
                    continuation.resume(Unit)
                    // Removing it stops later pause/resume cycles from resuming the continuation
                    // twice.
                    lifecycle.removeObserver(this)
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                onPauseFlag = true
            }
        }
        lifecycle.addObserver(comeBackObserver)
        // 외부에서 취소된 경우 observer 제거
        continuation.invokeOnCancellation { lifecycle.removeObserver(comeBackObserver) }
        // 시스템설정 이동
        SystemSettings.openAppDetails(activity)
    }
    // This only means the user came back from settings; no permission is rechecked here.
    return true
}
