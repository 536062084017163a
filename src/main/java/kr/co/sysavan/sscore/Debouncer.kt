package kr.co.sysavan.sscore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * State of one debounced action (see debounce): the scope it runs in and the pending job.
 */
class Debouncer(@JvmField val scope: CoroutineScope) {
    /** Above 0 the pending job is kept and new calls are dropped. */
    @JvmField var keepPending = 0
    @JvmField val mutex = Mutex()
    @JvmField var job: Job? = null
}
