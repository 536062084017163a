package kr.co.sysavan.sscore

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun debounce(
    holder: Debouncer,
    context: CoroutineContext,
    delayMillis: Long,
    onFire: suspend () -> Unit
) {

    holder.mutex.withLock {

        val existing = holder.job

        if (existing?.isActive == true) {

            // A positive holder.keepPending keeps the pending job and drops this call; otherwise the pending
            // job is replaced.
            if (holder.keepPending > 0) {
                return@debounce
            } else {
                existing.cancel()
            }
        }

        holder.keepPending = 0

        holder.job = holder.scope.launch(context) {
            runAfterDelay(delayMillis, onFire)
        }
    }
}
