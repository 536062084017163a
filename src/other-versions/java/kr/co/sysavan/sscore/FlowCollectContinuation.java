package kr.co.sysavan.sscore;

public final class FlowCollectContinuation extends H3.c_2 {
    public int mLabel;
    public Object mResult;
    public final I0.K_2 owner;

    public FlowCollectContinuation(I0.K_2 collector, F3.d_2 continuation) {
        super(continuation);
        owner = collector;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.mResult = value;
        // Setting the sign bit marks a resume; emit is re-entered with a null value and this
        // state.
        this.mLabel |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
