/*
 * Reads the permissions this app requests from its own package info, so callers get the app's
 * requested permission names.
 */
package kr.co.sysavan.sspermission

import android.content.pm.PackageManager
import kr.co.sysavan.sscore.appctx
import kr.co.sysavan.sscore.ktx.getPackageInfoCompat

internal object PackageNamesSupplier : () -> Array<String> {

    override fun invoke(): Array<String> {
        // requestedPermissions can be null, and the elvis then yields an empty array.
        return appctx.packageManager
            .getPackageInfoCompat(
                appctx.packageName,
                PackageManager.GET_PERMISSIONS
            ).requestedPermissions ?: arrayOf()
    }

}
