/*
 * Suspension state for UdidManager.resolveUdid, with a field that can hold a Mutex between steps.
 * Resuming stores the result and flags the label's top bit. It then calls resolveUdid again on the
 * same owner with this object.
 */
package kr.co.sysavan.sscore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class PollContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final UdidManager owner;
    public Mutex state;

    public PollContinuation(UdidManager udidManager, ContinuationImpl completion) {
        super(completion);
        this.owner = udidManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveUdid(this);
    }
}
