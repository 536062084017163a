package app.camera

import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import com.ixdedex.handmirror.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.SharedApp
import permission.PermissionCheckRunner
import permission.PermissionChecker
import permission.SSPermissionParam
import permission.runDialogFlow

/**
 * Updates the consent info, runs the permission flow for the declared permissions
 * and registers the billing client with the activity's lifecycle.
 */
internal suspend fun permissionInitJob(activity: Act_Main) {
    // Consent info is updated before the banner refresh below, so the refresh runs after it.
    ConsentManager.updateConsentInfo(activity)
    activity.updateAdBanner()

    val resources = activity.resources
    val essentialPermissionIds = resources.getStringArray(R.array.permission_required).toList()
    val preferredPermissionIds = resources.getStringArray(R.array.permission_optional).toList()
    // Only ids present in PermissionChecker.requestedPermissions.value are kept, in the resource array's
    // order. Ids missing there are dropped, and an empty result is passed on as an empty list.
    val essentialPermissions = essentialPermissionIds.filter{it in PermissionChecker.requestedPermissions.value}
    val preferredPermissions = preferredPermissionIds.filter{it in PermissionChecker.requestedPermissions.value}
    val permissionParam = SSPermissionParam(
            activity,
            ArrayList(essentialPermissions),
            ArrayList(preferredPermissions),
            true,
            true,
            true
    )
    val permissionCheckRunner = PermissionCheckRunner(activity.permissionDelegate)
    // The dialog flow always runs on the main dispatcher, whatever dispatcher this job runs
    // on.
    val permissionFlow =
            withContext(Dispatchers.Main) {
                runDialogFlow(
                        permissionParam,
                        permissionCheckRunner
                )
            }
    val billingClientLifecycle =
            BillingClientLifecycle(SharedApp.sharedApplication, DispatchFunction(activity, 0))
    // The billing client is registered as an observer, so it receives the activity's lifecycle
    // events.
    activity.lifecycle.addObserver(billingClientLifecycle)
    with(Act_Main) { activity.requestInAppReview() }
}
