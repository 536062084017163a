/*
 * Holds the saved state, step, marker and result of LaunchStats.repeatOnForeground2 across
 * suspensions, so each resume re-enters that method with this same frame instead of starting over.
 */
package kr.co.sysavan.sscore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Object state;
    public int step;
    public int label;
    public final LaunchStats owner;
    public StartTimeMarker value;
    public Object result;

    public StateContinuation(LaunchStats launchStats, ContinuationImpl completion) {
        super(completion);
        this.owner = launchStats;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume, so repeatOnForeground2 continues from this saved
        // label.
        this.label |= Integer.MIN_VALUE;
        // Hands on what repeatOnForeground2 returns: its result, or COROUTINE_SUSPENDED.
        return LaunchStats.repeatOnForeground2(this.owner, this);
    }
}
