/*
 * Keeps the reward preference's summary in step with each remaining-counter emission.
 */
package app.camera

import androidx.preference.Preference

suspend fun updateRewardSummary(
    rewardPreference: Preference,
    fragment: SettingsFragment
) {
    ConsentManager.remainingCounterFlow.collect(SummaryCollector(0, rewardPreference, fragment))
}
