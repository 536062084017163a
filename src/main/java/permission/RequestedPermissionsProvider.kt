package permission

import android.content.pm.PackageManager
import kr.co.sysavan.sscore.appctx
import packageutil.PackageUtils

internal fun requestedPermissions(): Array<String> {
    val packageInfo = PackageUtils.getPackageInfo(appctx.packageManager, appctx.packageName, PackageManager.GET_PERMISSIONS)
    // requestedPermissions is null when the manifest declares none; an empty array is returned
    // instead.
    return packageInfo.requestedPermissions ?: arrayOf()
}
