/*
 * Asks each partner app's provider in turn for a device id and returns the first valid one, or an
 * empty sequence when none is found.
 */
package kr.co.sysavan.sscore

internal suspend fun readDeviceIdCoroutine(): CharSequence {
    var deviceId: CharSequence = ""
    try {
        for (pkgName in PartnerAppRegistry.findPartnerApps()) {
            PartnerAppRegistry.queryPartnerProvider(pkgName)?.use { c ->
                var done = false
                // Column 0 is read as the key and column 1 as the value; a row error ends this
                // cursor but not the search in other packages.
                while (!done && c.moveToNext()) {
                    try {
                        val key = c.getString(0)
                        val value = c.getString(1)
                        if ("SSUDID.ssudid" == key && UdidManager.isUdidValid(value)) {
                            deviceId = value
                            done = true
                        }
                    } catch (e: Exception) {
                        PartnerAppRegistry.logger().error("", e)
                        done = true
                    }
                }
            }
            if (deviceId.isNotEmpty()) return deviceId
        }
    } catch (e: Exception) {
        PartnerAppRegistry.logger().error("", e)
    }
    return deviceId
}
