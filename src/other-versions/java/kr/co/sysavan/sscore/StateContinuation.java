package kr.co.sysavan.sscore;

public final class StateContinuation extends H3.c_2 {
    public Object state;
    public int step;
    public int label;
    public final LaunchStats owner;
    public StartTimeMarker value;
    public Object result;

    public StateContinuation(LaunchStats launchStats, H3.c_2 completion) {
        super(completion);
        this.owner = launchStats;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Hands on what repeatOnForeground2 returns: its result, or COROUTINE_SUSPENDED.
        return LaunchStats.repeatOnForeground2(this.owner, this);
    }
}
