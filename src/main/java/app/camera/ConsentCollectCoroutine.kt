package app.camera

import androidx.preference.Preference

suspend fun ConsentCollectCoroutine(gdprPreference: Preference) {
    // Each consent status emission re-checks the preference against adLoaderFlow.
    ConsentManager.consentStatusFlow.collect(StateCollector(gdprPreference, 0))
}
