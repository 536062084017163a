/*
 * Suspends until ActivityTracker.currentActivity has emitted three values, then returns,
 * discarding them.
 */
package permission

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take
import kr.co.sysavan.sscore.ActivityTracker

internal suspend fun CoroutineScope.awaitActivityChanges() {
    ActivityTracker.currentActivity.take(3).collect()
}
