/*
 * Supplies the package's lazily created shared objects. Each companion instance wraps one kind
 * code and is passed to lazy(), so invoke runs once per lazy holder and returns Any?, which
 * callers cast. The kinds cover loggers, preference files, display density, connectivity and
 * network-state setup, app meta-data, a main-thread Handler, an HTTP client and a stats store.
 */
package kr.co.sysavan.sscore

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import okhttp3.OkHttpClient

/**
 * Creates the lazily initialized values of this package; [kind] selects which one.
 */
internal class ProviderFactory(private val kind: Int) : () -> Any? {
    /**
     * All logger kinds pass the same configurer, so getLogger derives one tag for them and they
     * share a single SSLogger from the registry.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> LogUtil.getLogger(LoggerConfigurer)
        1 -> LogUtil.getLogger(LoggerConfigurer)
        2 -> SharedApp.sharedApplication.getSharedPreferences("sspatcher_app_property", Context.MODE_PRIVATE)
        3 -> LogUtil.getLogger(LoggerConfigurer)
        4 -> SharedApp.sharedApplication.resources.displayMetrics.density
        5 -> LogUtil.getLogger(LoggerConfigurer)
        6 -> SharedApp.sharedApplication.getSharedPreferences("ssipdataprovider_sharedfile", Context.MODE_PRIVATE)
        7 -> SharedApp.sharedApplication.getSharedPreferences("ssipdataprovider", Context.MODE_PRIVATE)
        8 -> ContextCompat.getSystemService(SharedApp.sharedApplication, ConnectivityManager::class.java)!!
        // Seeds networkState with the current connectivity before registering the process
        // lifecycle observer. On API 24 and up it counts as connected only when the active network
        // has internet capability, and it is false with no active network. This branch yields
        // Unit, so its lazy value only marks that the setup ran.
        9 -> {
            if (!NetworkUtils.isApi24OrAbove) {
                NetworkUtils.networkState.value = NetworkUtils.isNetworkConnected()
            } else {
                var hasInternet = false
                NetworkUtils.getConnectivityManager().activeNetwork?.let { network ->
                    NetworkUtils.getConnectivityManager().getNetworkCapabilities(network)?.let {
                        hasInternet = NetworkUtils.hasInternetCapability(it)
                    }
                }
                NetworkUtils.networkState.value = hasInternet
            }
            ProcessLifecycleOwner.get().lifecycle.addObserver(NetworkUtils.lifecycleObserver)
        }
        10 -> LogUtil.getLogger(LoggerConfigurer)
        // metaData is null when the manifest declares none.
        11 -> SharedApp.sharedApplication.packageManager.getApplicationInfo(SharedApp.sharedApplication.packageName, PackageManager.GET_META_DATA).metaData
        12 -> Handler(Looper.getMainLooper())
        13 -> OkHttpClient()
        14 -> with(LaunchStats) { SharedApp.sharedApplication.statsStore }
        else -> LogUtil.getLogger(LoggerConfigurer)
    }

    companion object {
        @JvmField val LOG_ROOT = ProviderFactory(0)
        @JvmField val LOG_SDK = ProviderFactory(1)
        @JvmField val APP_PREFS = ProviderFactory(2)
        @JvmField val LOG_CONFIG = ProviderFactory(3)
        @JvmField val DENSITY_VALUE = ProviderFactory(4)
        @JvmField val LOG_PARTNER = ProviderFactory(5)
        @JvmField val PARTNER_PREFS = ProviderFactory(6)
        @JvmField val PARTNER_PROVIDER_PREFS = ProviderFactory(7)
        @JvmField val CONNECTIVITY_MANAGER = ProviderFactory(8)
        @JvmField val NETWORK_STATE = ProviderFactory(9)
        @JvmField val LOG_METADATA = ProviderFactory(10)
        @JvmField val APP_META_DATA = ProviderFactory(11)
        @JvmField val MAIN_HANDLER = ProviderFactory(12)
        @JvmField val OK_HTTP_CLIENT = ProviderFactory(13)
        @JvmField val DATA_STORE = ProviderFactory(14)
        @JvmField val LOG_DEFAULT = ProviderFactory(15)
    }
}
