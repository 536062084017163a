package kr.co.sysavan.sscore

import android.content.Context
import android.content.SharedPreferences

/**
 * Lazily opened accessor for the provider's [SharedPreferences] slot.
 */
internal object PrefsSupplier {
    val instance: SharedPreferences by lazy {
        // The file name differs from the sharedfile slot; both files are app-private.
        SharedApp.sharedApplication.getSharedPreferences(
            "ssipdataprovider",
            Context.MODE_PRIVATE
        )
    }
}
