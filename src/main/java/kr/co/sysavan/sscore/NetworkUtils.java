/*
 * Connectivity helpers built around a MutableStateFlow that holds the last known connected flag.
 * The flow starts false and is written by the connection-state blocks, and connectedState is its
 * read-only view for collectors. The logger and ConnectivityManager are created lazily on first
 * use. A debouncer runs on an IO-dispatcher scope that is created once at class load.
 */
package kr.co.sysavan.sscore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;

public final class NetworkUtils {
    public static ConnectivityManager.NetworkCallback networkCallback;
    public static final InitGuard initGuard = new InitGuard();
    public static final Lazy loggerLazy = LazyKt.lazy(ProviderFactory.LOG_DEFAULT);
    /**
     * Evaluated once at class load from the running SDK level, which must be API 24 or higher.
     */
    public static final boolean isApi24OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final Lazy connectivityManagerLazy = LazyKt.lazy(ProviderFactory.CONNECTIVITY_MANAGER);
    public static final Debouncer debouncer;
    public static final MutableStateFlow<Boolean> networkState;
    public static final StateFlow<Boolean> connectedState;
    public static final NetworkLifecycleObserver lifecycleObserver;

    static {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        debouncer = new Debouncer(scope);
        // The flow reads as disconnected until something writes a new value.
        networkState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        connectedState = FlowKt.asStateFlow(networkState);
        lifecycleObserver = new NetworkLifecycleObserver();
    }

    /**
     * The logger is created on the first call and reused after that.
     */
    public static final SSLogger getLogger() {
        return (SSLogger)loggerLazy.getValue();
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager)connectivityManagerLazy.getValue();
    }

    // Requires INTERNET (12), VALIDATED (16) and, from API 28, NOT_SUSPENDED (21).
    public static boolean hasInternetCapability(NetworkCapabilities networkCapabilities) {
        // The list always holds two or three entries, so the empty check never skips the loop. Any
        // missing capability returns false at once.
        ArrayList list = CollectionsKt.arrayListOf(new Integer[]{NetworkCapabilities.NET_CAPABILITY_INTERNET});
        list.add(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            list.add(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        }

        if (!list.isEmpty()) {
            for (Number capability : (ArrayList<Number>) list) {
                if (!networkCapabilities.hasCapability(capability.intValue())) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        if (info != null) {
            // A network that is still connecting counts as connected. A null active network means
            // there is none and yields false.
            if (info.isConnectedOrConnecting()) {
                return true;
            }
        }

        return false;
    }
}
