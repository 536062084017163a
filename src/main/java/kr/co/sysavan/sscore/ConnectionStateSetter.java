package kr.co.sysavan.sscore;

import Z3.g0_2;

import v2.u0_2;

public final class ConnectionStateSetter extends H3.i_2 implements N3.l_2 {
    public final boolean connected;

    public ConnectionStateSetter(boolean connected, F3.d_2 completion) {
        // Arity 1: the only argument is the completion, and the flag is captured at construction.
        super(1, completion);
        this.connected = connected;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        B3.l_2 unit = B3.l_2.a;
        u0_2.E(result);
        g0_2 networkState = NetworkUtils.networkState;
        Boolean connected;
        connected = this.connected;
        networkState.h(null, connected);
        return unit;
    }

    @Override
    public final F3.d_2 create(F3.d_2 completion) {
        // Copies the captured flag, so each run reports the state seen when this block was built.
        ConnectionStateSetter lambda = new ConnectionStateSetter(this.connected, completion);
        return lambda;
    }

    @Override
    public final Object invoke(Object completion) {
        return ((ConnectionStateSetter)create((F3.d_2) completion)).invokeSuspend(B3.l_2.a);
    }
}
