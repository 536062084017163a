package kr.co.sysavan.sspermission

import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.LifecycleOwner

/**
 * Holds the permission requester of an activity's result registry; [LifecycleBinder.bind] must be
 * called before the owner is STARTED, so the requester registers its launcher in onCreate.
 */
class SSPermissionActivityResultDelegate(registry: ActivityResultRegistry) {
    internal val permissionRequester = PermissionRequester.ByActivityResultLauncher(registry)
    val lifecycleBinder = LifecycleBinder()

    inner class LifecycleBinder {
        fun bind(owner: LifecycleOwner) {
            owner.lifecycle.addObserver(permissionRequester)
        }
    }
}
