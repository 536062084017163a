package kr.co.sysavan.sscore

import android.database.Cursor
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow body for queryByKeyAsFlow: queries the key in every package and
 * emits one record per row, then logs the end of the query.
 */
internal suspend fun FlowCollector<SSInterProcessDataProvider.KeyValueRecord>.queryByKeyFlowCoroutine(
    key: String,
    packageNames: Iterable<String>,
    openCursor: (pkgName: String, targetUri: String) -> Cursor?
) {
    for (pkgName in packageNames) {
        val targetUri = "ss_keyvalue_v1/$key"
        // A package with a null cursor is skipped; use closes each cursor even if the collector
        // throws or cancels.
        openCursor(pkgName, targetUri)?.use { cursor ->
            while (cursor.moveToNext()) {
                emit(
                    SSInterProcessDataProvider.KeyValueRecord(
                        pkgName,
                        cursor.getString(0),
                        cursor.getString(1)
                    )
                )
            }
        }
    }
    // Reached only after every package is read without an exception.
    LoggerSupplier.instance.debug("queryByKeyAsFlow('$key') is end")
}
