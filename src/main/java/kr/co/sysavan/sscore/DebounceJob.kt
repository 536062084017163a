package kr.co.sysavan.sscore

import Z3.b0_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun DebounceJob(
    holder: b0_2,
    action: CoroutineContext,
    delayMillis: Long,
    onFire: suspend () -> Unit
) {

    (holder.c as Mutex).withLock {

        val existing = holder.d as Job?

        if (existing?.isActive == true) {

            // A positive holder.a keeps the pending job and drops this call; otherwise the pending
            // job is replaced.
            if (holder.a > 0) {
                return@DebounceJob
            } else {
                existing.cancel()
            }
        }

        holder.a = 0

        holder.d = (holder.b as CoroutineScope).launch(action) {
            DelayedBlock(delayMillis, onFire)
        }
    }
}
