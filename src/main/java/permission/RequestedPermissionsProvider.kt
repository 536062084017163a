/*
 * Reads the app's own package info and returns its requested permissions, or an empty array when
 * that field is null.
 */
package permission

import android.content.pm.PackageManager
import compat.getPackageInfoCompat
import kr.co.sysavan.sscore.SharedApp

internal fun requestedPermissions(): Array<String> {
    val app = SharedApp.sharedApplication
    val packageInfo = app.packageManager.getPackageInfoCompat(app.packageName, PackageManager.GET_PERMISSIONS)
    return packageInfo.requestedPermissions ?: arrayOf()
}
