/*
 * Holds process-wide static state for tracking the current activity: a state flow of weak activity
 * references that starts empty and is exposed read-only, a callbacks object, and a lazily built
 * logger. Every field is set once, during class initialization.
 */
package kr.co.sysavan.sscore;

import android.app.Activity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import java.lang.ref.WeakReference;

public final class ActivityTracker {
    public static final InitGuard initGuard = new InitGuard();
    /**
     * Its value is made on first read, as by getLogger, not when the class loads.
     */
    public static final Lazy loggerLazy;
    public static final MutableStateFlow<WeakReference<Activity>> mutableCurrentActivity;
    public static final StateFlow<WeakReference<Activity>> currentActivity;
    public static final CurrentActivityCallbacks activityCallbacks;

    static {
        loggerLazy = LazyKt.lazy(ProviderFactory.LOG_ROOT);
        mutableCurrentActivity = StateFlowKt.MutableStateFlow(new WeakReference<Activity>(null));

        // A read-only view: collectors see each value set on mutableCurrentActivity but cannot set
        // one.
        currentActivity = FlowKt.asStateFlow(mutableCurrentActivity);


        activityCallbacks = new CurrentActivityCallbacks();
        // The holder starts with an empty WeakReference, so reads give null until a referent is
        // set, and it never keeps that referent alive.
        activityCallbacks.activityRef = new WeakReference<>(null);
    }

    public static final SSLogger getLogger() {
        // The cast assumes ProviderFactory.LOG_ROOT yields an SSLogger; any other type throws
        // ClassCastException here.
        return (SSLogger)loggerLazy.getValue();

    }

}
