/*
 * Asks every app registered for the test-mode action for its "TESTMODE.testmode" entry and returns
 * it as a Boolean, doing the work on the IO dispatcher.
 */
package kr.co.sysavan.sscore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SSInterProcessDataProvider {

    data class KeyValueRecord(val packageName: String, val key: String, val value: String)

    suspend fun queryTestMode(): Boolean = withContext(Dispatchers.IO) {
        var testMode = false
        try {
            val providerPkgs: List<String> = PartnerAppRegistry.findPartnerApps("kr.co.sysavan.action.SSTESTMODE").toList()
            // Every provider is asked; the last one reporting the key decides the result.
            for (pkgname in providerPkgs) {
                PartnerAppRegistry.queryPartnerProvider(pkgname, "ss_keyvalue_v1/TESTMODE.testmode")?.use { cursor
                    ->
                    while (cursor.moveToNext()) {
                        val key = cursor.getString(0)
                        // Column 0 holds the key and column 1 its value; any value other than
                        // "true", ignoring case, reads as false.
                        val value = cursor.getString(1).toBoolean()
                        if ("TESTMODE.testmode" == key) {
                            testMode = value
                            // Only the first matching row of this cursor counts, but a later
                            // provider may still overwrite it.
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LoggerSupplier.instance.error("", e)
        }

        /**
         * Stays false when no app is found or none reports the key.
         */
        testMode
    }
}
