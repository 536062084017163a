/*
 * Base continuation that carries a CoroutineContext and caches the interceptor-wrapped form of
 * itself. intercepted() asks the context's ContinuationInterceptor once and keeps the result.
 * releaseIntercepted later hands a wrapped continuation back to that interceptor and replaces the
 * cache with CompletedContinuation.INSTANCE. The secondary constructor takes its context from the
 * completion.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class InterceptedContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    /**
     * Throws if neither an explicit context nor a completion supplied one.
     */
    override val context: CoroutineContext
        get() = _context!!

    /**
     * Transient, so serialization does not carry the cached wrapper.
     */
    @Transient
    private var intercepted: Continuation<Any?>? = null
    /**
     * Caches on first call: the interceptor's wrapped continuation, or this continuation itself
     * when the context has no ContinuationInterceptor.
     */
    fun intercepted(): Continuation<Any?> {
        return intercepted ?: (context[ContinuationInterceptor]?.interceptContinuation(this)
            ?: this).also { intercepted = it }
    }

    public override fun releaseIntercepted() {
        val intercepted = intercepted
        // Skips release when nothing was intercepted or when no interceptor wrapped this
        // continuation, so the cache holds this.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        // Afterwards intercepted() returns this marker instead of asking the interceptor again.
        this.intercepted = CompletedContinuation.INSTANCE
    }
}
