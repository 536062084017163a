/*
 * Looks up the ConnectivityManager from the shared application context on each call.
 */
package kr.co.sysavan.sscore

import android.net.ConnectivityManager
import androidx.core.content.ContextCompat

private object ConnectivityManagerInitializer : () -> ConnectivityManager {
    override fun invoke(): ConnectivityManager {
        // Throws IllegalStateException when the service lookup yields null.
        return checkNotNull(ContextCompat.getSystemService(
            SharedApp.sharedApplication,
            ConnectivityManager::class.java
        ))
    }
}
