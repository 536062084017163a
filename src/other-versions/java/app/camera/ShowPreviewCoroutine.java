package app.camera;

import com.ixdedex.handmirror.Act_Main;

import B3.j_2;
import B3.l_2;
import F3.d_2;
import H3.i_2;
import N3.p_2;
import W3.A_2;
import v2.u0_2;

/**
 * Runs activity.updateGlLayout once. The body never suspends, so invoke runs it to the end and
 * returns the unit value.
 */
public final class ShowPreviewCoroutine extends i_2 implements p_2 {
    public final Act_Main activity;

    public ShowPreviewCoroutine(Act_Main activity, d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final d_2 create(Object value, d_2 continuation) {
        return new ShowPreviewCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke builds a fresh instance that holds the same activity.
        ShowPreviewCoroutine coroutine = (ShowPreviewCoroutine) create((A_2) scope, (d_2) continuation);
        l_2 unit = l_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        u0_2.E(result);
        j_2 sharedPrefs = Act_Main.sharedPrefs;
        this.activity.updateGlLayout();
        return l_2.a;
    }
}
