package kr.co.sysavan.sscore

import android.content.Context
import android.content.SharedPreferences

/**
 * Lazily opened accessor for the secondary ("sharedfile") prefs slot.
 */
internal object SharedFilePrefsSupplier {
    /**
     * lazy defers opening until first use, so appContext must be set by then.
     */
    val instance: SharedPreferences by lazy {
        SharedApp.sharedApplication.getSharedPreferences(
            "ssipdataprovider_sharedfile",
            Context.MODE_PRIVATE
        )
    }
}
