/*
 * Adds the session time since a StartTimeMarker to a running total kept in DataStore preferences.
 * It is a two-argument suspend block whose first argument is the MutablePreferences being edited.
 * create binds that preferences object and the shared timer to a new instance, and invoke runs the
 * body straight away.
 */
package kr.co.sysavan.sscore;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ElapsedTimeUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object preferences;
    public final StartTimeMarker timer;

    public ElapsedTimeUpdater(StartTimeMarker timer, Continuation completion) {
        super(2, completion);
        this.timer = timer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) this.preferences;

        Preferences.Key<Long> key = LaunchStats.totalSessionSecondsKey;
        // A missing key counts as zero, so the first session starts the total from nothing.
        Long seconds = preferences.get(key);
        long total;
        if (seconds != null) {
            total = seconds;
        } else {
            total = 0L;
        }

        // Example: a stored total of 120 and 2500 ms elapsed gives 2500/1000 = 2.5, truncated to
        // 2, so 122 is written back.
        long elapsedMillis = System.currentTimeMillis() - timer.startTime;

        // Adds the whole seconds since the marker to the stored total.
        seconds = total + (int)((float)elapsedMillis / 1000.0f);
        preferences.set(key, seconds);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ElapsedTimeUpdater lambda = new ElapsedTimeUpdater(this.timer, completion);
        lambda.preferences = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ElapsedTimeUpdater)create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
