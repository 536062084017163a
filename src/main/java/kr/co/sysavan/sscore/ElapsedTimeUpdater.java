package kr.co.sysavan.sscore;

import N.b_2;
import N.e_2;

import v2.u0_2;

public final class ElapsedTimeUpdater extends H3.i_2 implements N3.p_2 {
    public Object scope;
    public final StartTimeMarker timer;

    public ElapsedTimeUpdater(StartTimeMarker timer, F3.d_2 completion) {
        super(2, completion);
        this.timer = timer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        u0_2.E(result);
        b_2 preferences = (b_2) this.scope;

        e_2 key = LaunchStats.totalSessionSecondsKey;
        // A missing key counts as zero seconds already stored.
        Long seconds = (Long) preferences.a(key);
        long total;
        if (seconds != null) {
            total = seconds;
        } else {
            total = 0L;
        }

        StartTimeMarker timer = this.timer;

        // A marker built with start false has startTime 0, so elapsed is then measured from the
        // epoch.
        long elapsedMillis = System.currentTimeMillis() - timer.startTime;

        // Adds the whole seconds since the marker to the stored total.
        seconds = total + (int)((float)elapsedMillis / 1000.0f);
        // For example, 2,500 ms since the marker adds 2 seconds; the half second is dropped, not
        // carried over.
        preferences.b(key, seconds);
        return B3.l_2.a;
    }

    @Override
    public final F3.d_2 create(Object value, F3.d_2 completion) {
        ElapsedTimeUpdater lambda = new ElapsedTimeUpdater(this.timer, completion);
        lambda.scope = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ElapsedTimeUpdater)create(value, (F3.d_2) completion)).invokeSuspend(B3.l_2.a);
    }
}
