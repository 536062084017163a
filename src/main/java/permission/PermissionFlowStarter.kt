package permission

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startPermissionFlow(state: PermissionRequest, activity: f.h_2): PermissionResult {
    // The flow runs against the given activity, with a delegate bound to it.
    val rationaleState = state.copy(activity = activity)
    val requester = PermissionRequestDelegate(activity)
    // Main dispatcher because the flow touches the activity.
    return withContext(Dispatchers.Main) {
        runRationaleFlow(rationaleState, requester)
    }
}
