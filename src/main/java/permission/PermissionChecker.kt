/*
 * Checks whether a runtime permission is granted, using the shared application context. The
 * requested-permission list is computed once, on first access.
 */
package permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kr.co.sysavan.sscore.SharedApp

object PermissionChecker {
  val requestedPermissions = lazy {
    requestedPermissions()
  }

  fun isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(SharedApp.sharedApplication, permission) ==
      PackageManager.PERMISSION_GRANTED
}
