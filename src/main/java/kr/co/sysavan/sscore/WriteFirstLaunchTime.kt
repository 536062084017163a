/*
 * Copies the timestamp held in timestampRef into the first-launch key of the preferences being
 * edited.
 */
package kr.co.sysavan.sscore

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

suspend fun writeFirstLaunchTime(preferences: MutablePreferences, timestampRef: Ref.LongRef) {

    preferences.set(
        LaunchStats.firstLaunchTimeKey,
        timestampRef.element
    )
}
