/*
 * Carries the host activity, the required and optional permission lists, and flags for one
 * permission request. findNotGranted keeps, in each list, only the permissions not yet granted.
 */
package permission

import android.app.Activity

data class SSPermissionParam(
  val activity: Activity,
  val requiredPerms: MutableList<String>,
  val optionalPerms: MutableList<String>,
  var forceFinishIfRequiredRequestFail: Boolean,
  val showMoveToSystemSettingsAlertIfFail: Boolean,
  val useHelperActivity: Boolean
) {
  private fun MutableList<String>.filterNotGranted(): List<String> =
    this.filterNot(PermissionChecker::isGranted)

  fun findNotGranted(): PermissionResult =
    PermissionResult(requiredPerms.filterNotGranted(), optionalPerms.filterNotGranted())
}
