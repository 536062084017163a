/*
 * Suspension state for UdidManager.loadUdidFromOtherApp. Resuming saves the result and marks the
 * label's top bit as a resume. It then calls that function again with this object, so the function
 * continues from its saved label.
 */
package kr.co.sysavan.sscore;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public UdidManager owner;
    public Object result;
    public int label;

    public OwnerContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;

        UdidManager instance = UdidManager.INSTANCE;
        return UdidManager.loadUdidFromOtherApp(this);
    }
}
