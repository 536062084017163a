/*
 * Running this one-argument suspend block writes the captured connected flag into
 * NetworkUtils.networkState, which any collector of connectedState then sees. It returns Unit
 * without suspending, and invoke creates a fresh copy before running it.
 */
package kr.co.sysavan.sscore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class ConnectionStateSetter extends SuspendLambda implements Function1<Object, Object> {
    public final boolean connected;

    public ConnectionStateSetter(boolean connected, Continuation completion) {
        super(1, completion);
        this.connected = connected;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A resume with a failed result throws here, before the state is touched.
        ResultKt.throwOnFailure(result);
        NetworkUtils.networkState.setValue(this.connected);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new ConnectionStateSetter(this.connected, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((ConnectionStateSetter)create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
