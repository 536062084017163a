/*
 * Resuming stores the result and sets the label's top bit to mark a resume. It then re-enters
 * onAppLaunched on the captured LaunchStats, passing this object as the continuation so the saved
 * label and result are reused.
 */
package kr.co.sysavan.sscore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* Continuation state of LaunchStats.onAppLaunched. */
public final class OwnerResultContinuation extends ContinuationImpl {
    public int label;
    public LaunchStats owner;
    public Object result;
    public final LaunchStats this$0;

    public OwnerResultContinuation(LaunchStats launchStats, ContinuationImpl completion) {
        super(completion);
        this.this$0 = launchStats;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.onAppLaunched(this);
    }
}
