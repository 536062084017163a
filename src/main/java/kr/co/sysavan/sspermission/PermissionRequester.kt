/*
 * Requests Android runtime permissions from a suspending call and returns a map from each
 * permission to whether it was granted. ByManual calls ActivityCompat.requestPermissions with a
 * random request code and waits until the hosting activity forwards its result to
 * onRequestPermissionsResult. ByActivityResultLauncher registers a multiple-permission contract
 * with a registry in onCreate and resumes a continuation held in its companion when the result
 * arrives. Because launcher is lateinit, onCreate must run before requestPermissionsToOS. The
 * companions hold a weak reference to the active ByManual and the single pending continuation.
 */
package kr.co.sysavan.sspermission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Permission 요청을 처리하기위한 클래스
 */
internal sealed class PermissionRequester {
    /**
     * [Activity.requestPermissions] 을 사용하여 권한을 요청한다.
     * 요청시 uniq한 값으로 [requestCode] 를 생성하여 콜백을 등록한다.
     * 권한 결과가 오면 등록한 콜백을 가져와 수행한다.
     */
    class ByManual(private val activity: Activity) : PermissionRequester() {
        /**
         * requestCode 별 콜백함수 매핑
         */
        private val requestId2Callback: MutableMap<Int, (Array<String>, Array<Boolean>) -> Unit> =
            mutableMapOf()

        override suspend fun requestPermissionsToOS(permissions: List<String>): Map<String, Boolean> {
            // An empty request returns at once without contacting the activity.
            if(permissions.isEmpty()) { return emptyMap() }

            // The callback map is unsynchronized, so the request is registered on the main thread.
            return withContext(Dispatchers.Main) {
                val currentInstance = WeakReference(this@ByManual)
                // This lets the activity's result hook find the active instance through the
                // companion without keeping it alive.
                ByManual.currentInstance = currentInstance
                try {
                    suspendCancellableCoroutine {
                        // The range excludes zero and negative codes.
                        val requestCode = Random.nextInt(1, Int.MAX_VALUE)
                        // Names are paired with flags by index, so ["CAMERA"] and [true] give
                        // {CAMERA=true}. The entry then removes itself so it cannot resume twice.
                        requestId2Callback[requestCode] = { arrPermission, arrIsGranted ->
                            it.resume(
                                arrPermission
                                    .zip(arrIsGranted)
                                    .toMap()
                            )
                            requestId2Callback.remove(requestCode)
                        }
                        // If the caller cancels, the entry is dropped, so a late result finds no
                        // callback and is ignored.
                        it.invokeOnCancellation { requestId2Callback.remove(requestCode) }
                        ActivityCompat.requestPermissions(
                            activity,
                            permissions.toTypedArray(),
                            requestCode
                        )
                    }
                }finally {
                    withContext(NonCancellable) {
                        // Only this call's reference is cleared. If a newer request has replaced
                        // the companion reference, that reference stays intact.
                        currentInstance.clear()
                    }
                }
            }
        }

        /**
         * [Activity.onRequestPermissionsResult] 에서 콜백하기 위한 함수다.
         */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Unknown or already handled codes do nothing. Each grant result becomes true only
            // when it equals PERMISSION_GRANTED.
            requestId2Callback[requestCode]?.invoke(
                permissions,
                grantResults
                    .map { it == PackageManager.PERMISSION_GRANTED }
                    .toTypedArray()
            )
        }

        companion object {
            /**
             * 현재 진행중인 [ByManual] 인스턴스를 홀드한다.
             */
            internal var currentInstance: WeakReference<ByManual> = WeakReference(null)
        }
    }

    /**
     * [ActivityResultRegistry] 를 사용하여 권한 요청을 한다.
     * [ActivityResultRegistry] 에 콜백을 등록한 후 결과가 오면 받아서 처리하는 방식이다.
     */
    class ByActivityResultLauncher(private val registry: ActivityResultRegistry)
        : PermissionRequester(), DefaultLifecycleObserver {

        companion object {
            /**
             * 현재 진행중인 callback을 holding한다.
             */
            var currentContinuation: Continuation<Map<String, Boolean>>? = null

            private fun dispatchResult(map: Map<String, Boolean>) {
                // A result that arrives with no pending continuation is discarded.
                currentContinuation?.resume(map)
                currentContinuation = null
            }
        }

        private lateinit var launcher: ActivityResultLauncher<Array<String>>

        // region DefaultLifecycleObserver

        override fun onCreate(owner: LifecycleOwner) {
            // The registration uses a fixed key and is tied to the owner's lifecycle.
            launcher = registry.register(
                "SSPermission",
                owner,
                ActivityResultContracts.RequestMultiplePermissions(),
                ::dispatchResult
            )
        }
        // endregion

        override suspend fun requestPermissionsToOS(permissions: List<String>): Map<String, Boolean> {
            return suspendCoroutine {
                // The continuation is stored before launching, so the registry callback can resume
                // this call.
                currentContinuation = it
                launcher.launch(permissions.toTypedArray())
            }
        }
    }

    abstract suspend fun requestPermissionsToOS(permissions: List<String>): Map<String, Boolean>
}
