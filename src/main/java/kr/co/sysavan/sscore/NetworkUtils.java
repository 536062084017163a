package kr.co.sysavan.sscore;

import Z3.U_2;
import Z3.Z_2;
import Z3.b0_2;
import Z3.g0_2;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.android.gms.internal.ads.Ss;
import com.google.android.gms.internal.ads.e5;

import java.util.ArrayList;

public final class NetworkUtils {
    public static e5 adConfig;
    public static final Z2.b_2 cache = new Z2.b_2(8);
    public static final B3.j_2 logger$delegate = h2.b_2.s(ProviderFactory.LOG_NETWORK);
    /**
     * Read once at class load, since the SDK level cannot change within a process.
     */
    public static final boolean isApi24OrAbove = Build.VERSION.SDK_INT >= 24;
    public static final B3.j_2 connectivityManagerLazy = h2.b_2.s(ProviderFactory.CONNECTIVITY_MANAGER);
    public static final b0_2 backgroundScope;
    public static final g0_2 networkState;
    public static final U_2 connectedState;
    public static final Ss adsHelper;

    static {
        d4.e_2 dispatcher = W3.N_2.a;
        b4.c_2 scope = W3.C_2.b(d4.d_2.r);
        backgroundScope = new b0_2(scope);
        // Seeded with FALSE, so reads before the first report see a disconnected state.
        networkState = Z_2.c(Boolean.FALSE);
        connectedState = new U_2(networkState);
        adsHelper = new Ss(3);
    }

    public static final SSLogger getLogger() {
        return (SSLogger)logger$delegate.getValue();
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager)connectivityManagerLazy.getValue();
    }

    // Requires INTERNET (12), VALIDATED (16) and, from API 28, NOT_SUSPENDED (21).
    public static boolean hasInternetCapability(NetworkCapabilities networkCapabilities) {
        ArrayList list = C3.e_2.u(new Integer[]{12});
        int sdkInt = Build.VERSION.SDK_INT;
        list.add(16);

        if (sdkInt >= 28) {
            list.add(21);
        }

        if (!list.isEmpty()) {
            for (Number capability : (ArrayList<Number>) list) {
                // One missing capability fails the whole check; for example, a validated but
                // suspended network on API 28+ returns false.
                if (!networkCapabilities.hasCapability(capability.intValue())) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // disconnected here.
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        if (info != null) {
            // A network that is still connecting also counts as connected.
            if (info.isConnectedOrConnecting()) {
                return true;
            }
        }

        return false;
    }
}
