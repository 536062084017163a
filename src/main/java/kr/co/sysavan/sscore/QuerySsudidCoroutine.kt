/*
 * Asks each package in order for the SSUDID row through the supplied openCursor and returns the
 * first value whose key matches and that UdidManager accepts, or an empty string. Each cursor is
 * closed by use, including when the scan stops early.
 */
package kr.co.sysavan.sscore

import android.database.Cursor
import kotlinx.coroutines.CoroutineScope

/**
 * Queries each package for the SSUDID and returns the first valid value,
 * or an empty string when none is found.
 */
internal suspend fun CoroutineScope.querySsudidCoroutine(
    packageNames: Iterable<String>,
    openCursor: (pkgName: String, targetUri: String) -> Cursor?
): String {
    var value = ""
    try {
        for (pkgName in packageNames) {
            val targetUri = "ss_keyvalue_v1/SSUDID.ssudid"
            openCursor(pkgName, targetUri)?.also { cursor ->
                cursor.use {
                    while (cursor.moveToNext()) {
                        try {
                            val key = cursor.getString(0)
                            val rowValue = cursor.getString(1)
                            if (key == "SSUDID.ssudid" && UdidManager.isUdidValid(rowValue)) {
                                value = rowValue
                                break
                            }
                        } catch (e: Exception) {
                            LoggerSupplier.instance.error("", e)
                            // A failing row read skips the rest of this package's rows and moves
                            // on to the next package.
                            break
                        }
                    }
                }
            }
            // The inner break only leaves the row loop, so this check stops the package loop once
            // a value is found.
            if (value.isNotEmpty()) break
        }
    } catch (e: Exception) {
        // An exception thrown outside a row read, such as from openCursor, ends the whole scan.
        LoggerSupplier.instance.error("", e)
    }

    return value
}
