package kr.co.sysavan.sscore;

import v2.u0_2;

public final class NetworkWatchStarter extends H3.i_2 implements N3.p_2 {
    public Object scope;

    @Override
    public final Object invokeSuspend(Object result) {
        u0_2.E(result);
        W3.A_2 scope = (W3.A_2) this.scope;
        LaunchStats instance = LaunchStats.INSTANCE;

        // Stores the result of W3.C_2.r on the received scope in LaunchStats.scope, overwriting
        // any earlier value there.
        LaunchStats.scope = W3.C_2.r(scope, null, new LaunchStatsTask(2, null), 3);
        return B3.l_2.a;
    }

    @Override
    public final F3.d_2 create(Object value, F3.d_2 completion) {
        // Each invocation gets a fresh instance, so the scope field is never shared between runs.
        NetworkWatchStarter lambda = new NetworkWatchStarter(2, completion);
        lambda.scope = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NetworkWatchStarter) create(value, (F3.d_2) completion)).invokeSuspend(B3.l_2.a);
    }

    public NetworkWatchStarter(int arity, F3.d_2 completion) {
        super(arity, completion);
    }
}
