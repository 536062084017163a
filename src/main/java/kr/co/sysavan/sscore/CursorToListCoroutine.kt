package kr.co.sysavan.sscore

import android.database.Cursor
import kotlinx.coroutines.CoroutineScope

/**
 * Iterates a Cursor, rows of (key, value), appending a record for each row
 * into the list under the given package name, then closes the cursor.
 * Returns null when there is no cursor.
 */
internal suspend fun CoroutineScope.cursorToListCoroutine(
    cursor: Cursor?,
    packageName: String,
    list: MutableList<SSInterProcessDataProvider.KeyValueRecord>
): Unit? {
    // use closes the cursor even if a row read throws; a null cursor yields null and leaves the
    // list untouched.
    return cursor?.use { c ->
        while (c.moveToNext()) {
            // Column 0 fills the record's second field and column 1 its third.
            val rowKey = c.getString(0)
            val rowValue = c.getString(1)
            list.add(
                SSInterProcessDataProvider.KeyValueRecord(
                    packageName,
                    rowKey,
                    rowValue
                )
            )
        }
    }
}
