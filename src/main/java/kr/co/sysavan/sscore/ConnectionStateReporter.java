/*
 * Publishes a fixed connectivity flag to the shared NetworkUtils.networkState flow as a
 * one-argument suspend block that never suspends. invoke builds a fresh copy bound to the given
 * continuation and runs its body at once.
 */
package kr.co.sysavan.sscore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class ConnectionStateReporter extends SuspendLambda implements Function1<Object, Object> {
    public final boolean connected;

    public ConnectionStateReporter(boolean connected, Continuation continuation) {
        super(1, continuation);
        this.connected = connected;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the block is resumed with a failed result, so a failure is never written
        // as state.
        ResultKt.throwOnFailure(result);
        NetworkUtils.networkState.setValue(Boolean.valueOf(this.connected));
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Continuation completion) {
        // Each run gets its own instance, so the captured flag travels with the new completion.
        return new ConnectionStateReporter(this.connected, completion);
    }

    @Override
    public final Object invoke(Object continuation) {
        return ((ConnectionStateReporter) create((Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
