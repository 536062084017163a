package kr.co.sysavan.sscore;

import v2.u0_2;

public final class ConnectionStateReporter extends H3.i_2 implements N3.l_2 {
    public final boolean connected;

    public ConnectionStateReporter(boolean connected, F3.d_2 continuation) {
        super(1, continuation);
        this.connected = connected;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        u0_2.E(obj);
        // Passes the captured flag, boxed, to NetworkUtils.networkState, as ConnectionStateSetter
        // does.
        NetworkUtils.networkState.h(null, Boolean.valueOf(this.connected));
        return B3.l_2.a;
    }

    @Override
    public final F3.d_2 create(F3.d_2 completion) {
        // Each call returns a fresh block carrying the same connected flag.
        return new ConnectionStateReporter(this.connected, completion);
    }

    @Override
    public final Object invoke(Object continuation) {
        return ((ConnectionStateReporter) create((F3.d_2) continuation)).invokeSuspend(B3.l_2.a);
    }
}
