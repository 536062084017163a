/*
 * Holds a lazily created app-property preferences handle, built from ProviderFactory.APP_PREFS on
 * first access.
 */
package kr.co.sysavan.sscore;

import java.util.HashSet;

public abstract class SharedConfig {
    public static final kotlin.Lazy appPropertyPrefs;

    static {
        kotlin.LazyKt.lazy(ProviderFactory.LOG_SDK);
        new HashSet<>();
        appPropertyPrefs = kotlin.LazyKt.lazy(ProviderFactory.APP_PREFS);
    }
}
