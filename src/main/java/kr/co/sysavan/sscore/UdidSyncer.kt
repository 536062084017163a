/*
 * Supplies the device identifier to partner apps when they report none, holding
 * UdidManager.udidMutex throughout so it is not changed concurrently. UdidManager's value is used
 * first, then the sspatcheruid file.
 */
package kr.co.sysavan.sscore

import java.io.File
import kotlinx.coroutines.sync.withLock

class UdidSyncer {

    /** 외부 앱과 UDID를 동기화 한다. */
    suspend operator fun invoke() {

        // UDID 동시 수정 방지를 위해 lock 을 건다.
        UdidManager.udidMutex.withLock {

            val udidValueFromOtherApp = readDeviceIdCoroutine()
            if (udidValueFromOtherApp.isNullOrEmpty()) {
                var udid = UdidManager.udidValue
                if (udid.isEmpty()) {
                    val udidFileDir = File(SharedApp.sharedApplication.filesDir, "sysavan/.common")
                    val udidFile = File(udidFileDir, "sspatcheruid")
                    // A missing or unreadable file yields an empty string, and then nothing is
                    // saved.
                    udid = try {
                        udidFile.readText().trim('\uFEFF')
                    } catch (e: Exception) {
                        null
                    } ?: ""
                }
                if (udid.isNotEmpty()) PartnerAppRegistry.saveDeviceId(udid)
            }
        }
    }

}
