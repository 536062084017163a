package kr.co.sysavan.sscore;

import java.util.HashSet;

public abstract class SharedConfig {
    public static final B3.j_2 lazyConfig;

    static {
        h2.b_2.s(ProviderFactory.LOG_SDK);
        new HashSet<>();
        // This is the only field kept; the SDK log provider above is requested first, at class
        // load.
        lazyConfig = h2.b_2.s(ProviderFactory.APP_PREFS);
    }
}
