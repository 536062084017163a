package kr.co.sysavan.sscore;

import f4.a_2;

public final class PollContinuation extends H3.c_2 {
    public Object result;
    public int label;
    public final UdidManager owner;
    public a_2 state;

    public PollContinuation(UdidManager udidManager, H3.c_2 completion) {
        super(completion);
        this.owner = udidManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume, so resolveUdid continues from this saved state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveUdid(this);
    }
}
