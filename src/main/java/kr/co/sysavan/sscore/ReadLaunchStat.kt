package kr.co.sysavan.sscore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Returns null when the key has no stored value.
 */
suspend fun readLaunchStat(key: Preferences.Key<*>): Any? {

    // first()는 원하는 값을 반환하면 해당 Flow를 구독해제(disconnect, close)한다
    return LaunchStats.dataStore.value
        .data
        .map { preferences ->
            preferences.get(key)
        }.first()
}
