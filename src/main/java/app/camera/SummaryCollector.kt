/*
 * A single FlowCollector whose kind selects the behavior, with target and source typed per kind.
 * Kind 0 formats the integer emission into the reward summary string. Kind 2 forwards each value
 * downstream and records any thrown exception before rethrowing it. Kind 3 stores the first value
 * that matches the predicate, then ends collection with AbortFlowException, an internal type that
 * the suppression lets this file reference. Kind 4 runs an action on each value, then forwards it.
 * Any other kind forwards the value that a Preferences snapshot holds at the key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.camera

import androidx.datastore.preferences.core.Preferences
import androidx.preference.Preference
import com.ixdedex.handmirror.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlin.jvm.internal.Ref

class SummaryCollector(
    val kind: Int,
    val target: Any,
    val source: Any
) : FlowCollector<Any?> {

    /**
     * The secondary constructor fixes kind 3, taking the predicate as target and the result holder
     * as source.
     */
    constructor(predicate: suspend (Any?) -> Boolean, result: Ref.ObjectRef<Any?>) : this(3, predicate, result)

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val points = (value as Number).toInt()
                val reward = (source as SettingsFragment).requireContext().resources.getString(R.string.reward_summary)
                (target as Preference).summary = String.format(reward, points)
            }

            // 下流で発生した例外を記録してから再送出する
            2 -> {
                try {
                    (target as FlowCollector<Any?>).emit(value)
                } catch (e: Throwable) {
                    (source as Ref.ObjectRef<Any?>).element = e
                    throw e
                }
            }

            // 条件に一致した値を保持して収集を打ち切る
            3 -> {
                if ((target as suspend (Any?) -> Boolean)(value)) {
                    (source as Ref.ObjectRef<Any?>).element = value
                    throw AbortFlowException(this)
                }
            }

            4 -> {
                (source as suspend (Any?) -> Any?)(value)
                (target as FlowCollector<Any?>).emit(value)
            }

            else -> {
                (target as FlowCollector<Any?>).emit((value as Preferences)[source as Preferences.Key<*>])
            }
        }
    }
}
