/*
 * A two-argument function object whose behavior is chosen by mode. Modes 0 and 1 launch billing
 * work in the lifecycle scope of the target and return Unit. Mode 2 finds the earliest place in a
 * CharSequence, from a start index, where any of the target's strings occurs, and returns index
 * paired with matched length, or null. Any other mode is one fold step over a flow collector's
 * context, comparing a saved element with the collect context. The file-level suppression lets it
 * reach internal coroutine types, and every argument is cast unchecked, so types that don't fit
 * the mode throw ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.camera

import androidx.lifecycle.lifecycleScope
import com.ixdedex.handmirror.Act_Main
import com.ixdedex.handmirror.BillingClientLifecycle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DispatchFunction(
    val target: Any,
    val mode: Int,
) : (Any?, Any?) -> Any? {

    @OptIn(InternalCoroutinesApi::class)
    override fun invoke(first: Any?, second: Any?): Any? {
        when (mode) {
            0 -> {
                val lifecycle = first as BillingClientLifecycle
                val activity = target as Act_Main
                // lifecycleScope cancels this coroutine when the activity is destroyed.
                activity.lifecycleScope.launch {
                    savePurchaseState(lifecycle, activity)
                }
                return Unit
            }

            1 -> {
                val bcl = first as BillingClientLifecycle
                val fragment = target as SettingsFragment
                fragment.lifecycleScope.launch {
                    BillingCoroutine(bcl)
                }
                return Unit
            }
            2 -> { // findAnyOf
                val sequence = first as CharSequence
                val startIndex = second as Int
                val strings = target as Collection<String>
                // With one string, indexOf does the search: "abcabc" from 2 for "bc" finds 4 and
                // the method returns 4 to 2.
                val match: Pair<Int, String>? = if (strings.size == 1) {
                    val string = strings.single()
                    val index = sequence.indexOf(string, startIndex)
                    if (index < 0) null else index to string
                } else {
                    // The range includes length, so an empty string can match at the very end; a
                    // negative start is clamped to 0.
                    val indices = startIndex.coerceAtLeast(0)..sequence.length
                    var found: Pair<Int, String>? = null
                    if (sequence is String) {
                        for (index in indices) {
                            // At each index the first string in collection order that matches
                            // wins, so ["ab","abc"] on "abcd" from 0 gives 0 to 2, not 0 to 3; the
                            // match is case-sensitive.
                            val matchingString = strings.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matchingString != null) {
                                found = index to matchingString
                                break
                            }
                        }
                    } else {
                        for (index in indices) {
                            val matchingString = strings.firstOrNull { it.regionMatches(0, sequence, index, it.length, false) }
                            if (matchingString != null) {
                                found = index to matchingString
                                break
                            }
                        }
                    }
                    found
                }
                // The caller gets the match length instead of the string itself.
                return match?.let { it.first to it.second.length }
            }
            else -> {
                // count is the running fold value; each element that fits the collect context adds
                // one.
                var count = first as Int
                val savedElement = second as CoroutineContext.Element
                val collector = target as SafeCollector<*>
                val key = savedElement.key
                val currentElement = collector.collectContext[key]
                // For the Job key, the saved job is walked up through ScopeCoroutine parents until
                // it reaches the collector's job or a job that isn't a scope coroutine; check
                // throws IllegalStateException unless that job is the owner.
                if (key === Job) {
                    val owner = currentElement as Job?
                    var current: Job? = savedElement as Job?
                    var job: Job? = null
                    // Walk up through scope coroutines to the job that emits
                    while (current != null) {
                        if (current === owner || current !is ScopeCoroutine<*>) {
                            job = current
                            break
                        }
                        current = current.parentHandle?.parent
                    }
                    check(job === owner) {
                        "Flow invariant is violated:\n" +
                                "\t\tEmission from another coroutine is detected.\n" +
                                "\t\tChild of $job, expected child of $owner.\n" +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    }
                    // When neither context has a Job the check passes, but nothing is counted.
                    if (owner != null) {
                        count++
                    }
                } else if (savedElement !== currentElement) {
                    // A different element sets a large negative value that later increments in the
                    // fold cannot raise back to an ordinary count.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
        }
    }
}
