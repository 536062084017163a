package permission

import Z3.n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kr.co.sysavan.sscore.CoreStateHolder

internal suspend fun CoroutineScope.collectPermissionState() {
    // Collects without handling values; returns only when the flow completes or the scope is
    // cancelled.
    CoreStateHolder.stateFlowWrapper.n(3).collect()
}
