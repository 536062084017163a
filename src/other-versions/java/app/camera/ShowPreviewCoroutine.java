/*
 * Suspend lambda that calls the activity's updateGlLayout when run. invoke creates a fresh
 * instance bound to the same activity, runs invokeSuspend directly with Unit as the resume value,
 * ignores what it returns, and returns Unit to its caller.
 */
package app.camera;

import com.ixdedex.handmirror.Act_Main;

import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ShowPreviewCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Act_Main activity;

    public ShowPreviewCoroutine(Act_Main activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ShowPreviewCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ShowPreviewCoroutine coroutine = (ShowPreviewCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any work is done.
        ResultKt.throwOnFailure(result);
        Lazy sharedPrefs = Act_Main.sharedPrefs;
        this.activity.updateGlLayout();
        return Unit.INSTANCE;
    }
}
