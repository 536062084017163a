/*
 * An untouchable activity that passes runtime permission results to the current manual requester,
 * and on creation calls finish on a PermissionHelperFinisher built with itself.
 */
package kr.co.sysavan.sspermission

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import permission.PermissionHelperFinisher
import permission.PermissionResultForwarder

class PermissionHelperActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 이 창은 터치 이벤트를 받지 않는다
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before it completes.
        lifecycleScope.launch {
            PermissionHelperFinisher(this@PermissionHelperActivity).finish()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // With no active requester or no callback for requestCode, the result is silently dropped.
        PermissionRequester.ByManual.currentInstance.get()
            ?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    companion object {

        /**
         * Kept in the companion object, so it is shared by every instance of this activity rather
         * than tied to one.
         */
        var pendingHandler: PermissionResultForwarder? = null
    }
}
