/*
 * Suspension state for the owning collector's emit. Resuming stores the result and sets the
 * label's top bit to flag a resume. It then re-enters emit with a null value and this object.
 */
package kr.co.sysavan.sscore;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {
    public int mLabel;
    public Object mResult;
    public final I0.K_2 owner;

    public FlowCollectContinuation(I0.K_2 collector, Continuation continuation) {
        super(continuation);
        owner = collector;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.mResult = value;
        this.mLabel |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
