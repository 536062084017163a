package kr.co.sysavan.sspermission

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import permission.PermissionHelperFinisher
import permission.PermissionRequestDelegate
import permission.PermissionResultForwarder

class PermissionHelperActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 이 창은 터치 이벤트를 받지 않는다
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        // Runs in lifecycleScope, so it is cancelled when this activity is destroyed.
        lifecycleScope.launch {
            PermissionHelperFinisher(this@PermissionHelperActivity)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // With no active delegate or no callback for requestCode, the result is silently dropped.
        val requestDelegate = PermissionRequestDelegate.activeDelegate.get()
        val pendingRequests = requestDelegate?.pendingCallbacks

        val callback = pendingRequests?.get(requestCode)

        // Each flag matches the permission at the same index; true only for PERMISSION_GRANTED.
        callback?.invoke(permissions, grantResults.map {
            PackageManager.PERMISSION_GRANTED == it
        }.toTypedArray())
    }

    companion object {

        var pendingRequests: PermissionResultForwarder? = null
    }
}
