package kr.co.sysavan.sscore

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Creates the lazily initialized values of this package; [kind] selects which one.
 */
internal class ProviderFactory(private val kind: Int) : () -> Any? {
    /**
     * Each branch runs once per lazy it backs, on the first read of that lazy's value. Kind
     * numbers must match the companion constants below.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> LogUtil.getLogger(ActionHandler.logRoot)
        1 -> LogUtil.getLogger(ActionHandler.logSdk)
        2 -> SharedApp.getSharedApplication().getSharedPreferences("sspatcher_app_property", Context.MODE_PRIVATE)
        3 -> LogUtil.getLogger(ActionHandler.logConfig)
        4 -> SharedApp.getSharedApplication().resources.displayMetrics.density
        5 -> LogUtil.getLogger(ActionHandler.logPartner)
        6 -> SharedApp.getSharedApplication().getSharedPreferences("ssipdataprovider_sharedfile", Context.MODE_PRIVATE)
        7 -> SharedApp.getSharedApplication().getSharedPreferences("ssipdataprovider", Context.MODE_PRIVATE)
        // The !! throws if no ConnectivityManager is returned, so the first read fails rather than
        // caching null.
        8 -> ContextCompat.getSystemService(SharedApp.getSharedApplication(), ConnectivityManager::class.java)!!
        9 -> {
            // Before Nougat the older isNetworkConnected check seeds the state instead of active
            // network capabilities.
            if (!NetworkUtils.isNougatOrLater) {
                NetworkUtils.networkState.value = NetworkUtils.isNetworkConnected()
            } else {
                // Stays false when there is no active network or it reports no capabilities.
                var hasInternet = false
                NetworkUtils.getConnectivityManager().activeNetwork?.let { network ->
                    NetworkUtils.getConnectivityManager().getNetworkCapabilities(network)?.let {
                        hasInternet = NetworkUtils.hasInternetCapability(it)
                    }
                }
                NetworkUtils.networkState.value = hasInternet
            }
            // This branch yields Unit and is cached, so reading the lazy again never registers a
            // second observer.
            ProcessLifecycleOwner.get().lifecycle.addObserver(SSNetworkState.ProcessLifecycleObserver)
        }
        10 -> LogUtil.getLogger(ActionHandler.logMetadata)
        // metaData is null when the manifest declares no meta-data.
        11 -> SharedApp.getSharedApplication().packageManager.getApplicationInfo(SharedApp.getSharedApplication().packageName, PackageManager.GET_META_DATA).metaData
        12 -> Handler(Looper.getMainLooper())
        13 -> o4.u_2()
        14 -> with(AppDataStore) { SharedApp.getSharedApplication().dataStore }
        else -> LogUtil.getLogger(ActionHandler.logDefault)
    }

    /**
     * Kinds 0 to 15 line up with the branches of invoke. Renumbering one side without the other
     * hands out the wrong value.
     */
    companion object {
        val LOG_ROOT = ProviderFactory(0)
        val LOG_SDK = ProviderFactory(1)
        val APP_PREFS = ProviderFactory(2)
        val LOG_CONFIG = ProviderFactory(3)
        val DENSITY_VALUE = ProviderFactory(4)
        val LOG_PARTNER = ProviderFactory(5)
        val PARTNER_PREFS = ProviderFactory(6)
        val PARTNER_PROVIDER_PREFS = ProviderFactory(7)
        val CONNECTIVITY_MANAGER = ProviderFactory(8)
        val NETWORK_STATE = ProviderFactory(9)
        val LOG_METADATA = ProviderFactory(10)
        val PACKAGE_INFO = ProviderFactory(11)
        val MAIN_HANDLER = ProviderFactory(12)
        val NEW_SUPPORT_OBJECT = ProviderFactory(13)
        val DATA_STORE = ProviderFactory(14)
        val LOG_DEFAULT = ProviderFactory(15)
    }
}
