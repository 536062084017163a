/*
 * Collects purchase updates, refreshing the fragment's purchase state on each emission.
 */
package app.camera

suspend fun BillingCollectCoroutine(fragment: SettingsFragment) {
    fragment.billingClientLifecycle.purchases.collect(StateCollector(fragment, 1))
}
