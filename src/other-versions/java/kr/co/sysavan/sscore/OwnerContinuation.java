package kr.co.sysavan.sscore;

public final class OwnerContinuation extends H3.c_2 {
    public UdidManager owner;
    public Object result;
    public int label;

    public OwnerContinuation(F3.d_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Setting the sign bit marks a resume, so loadUdidFromOtherApp continues from this saved
        // label.
        this.label |= Integer.MIN_VALUE;

        UdidManager instance = UdidManager.INSTANCE;
        return UdidManager.loadUdidFromOtherApp(this);
    }
}
