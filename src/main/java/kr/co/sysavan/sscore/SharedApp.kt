/*
 * Holds process-wide shared state; sharedApplication must be assigned before appInfoLazy or
 * appMetaData is first read, since both are lazy and keep their first result.
 */
package kr.co.sysavan.sscore

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

object SharedApp {

    lateinit var sharedApplication: Application

    val appInfoLazy = lazy {
        sharedApplication.packageManager.getApplicationInfo(
            sharedApplication.packageName,
            PackageManager.GET_META_DATA
        )
    }
    val appMetaData: Bundle by lazy {
        // Missing manifest metadata yields an empty bundle instead of null.
        appInfoLazy.value.metaData ?: Bundle.EMPTY
    }

    val appScope = CoroutineScope(
        SupervisorJob()
    )

    val okHttpClient by lazy { ProviderFactory.OK_HTTP_CLIENT() as OkHttpClient }
}
