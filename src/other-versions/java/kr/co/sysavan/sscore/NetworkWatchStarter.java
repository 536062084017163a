/*
 * A two-argument suspend block whose first argument is a CoroutineScope. Running it calls W3.C_2.r
 * with that scope, null, a new LaunchStatsTask(2, null) and 3. It stores what that call returns in
 * the static LaunchStats.scope. create binds the scope to a fresh instance, so each run uses its
 * own.
 */
package kr.co.sysavan.sscore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NetworkWatchStarter extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        LaunchStats instance = LaunchStats.INSTANCE;

        LaunchStats.scope = W3.C_2.r(scope, null, new LaunchStatsTask(2, null), 3);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        NetworkWatchStarter lambda = new NetworkWatchStarter(2, completion);
        lambda.scope = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((NetworkWatchStarter) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * The arity goes straight to the suspend-lambda base; create always passes 2.
     */
    public NetworkWatchStarter(int arity, Continuation completion) {
        super(arity, completion);
    }
}
