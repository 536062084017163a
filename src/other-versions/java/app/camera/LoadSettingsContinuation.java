/*
 * Saved-state object passed to the static Act_Main.requestInAppReview. invokeSuspend stores the
 * resume value in value, sets the sign bit of state, and re-enters requestInAppReview with owner
 * and this object, letting that method read back the fields it kept across a suspension.
 */
package app.camera;

import android.content.SharedPreferences;

import com.ixdedex.handmirror.Act_Main;

import P.a_2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Holds the suspended state of Act_Main.requestInAppReview between resumptions.
public final class LoadSettingsContinuation extends ContinuationImpl {
    public int count;
    public int index;
    public String key;
    public a_2 result;
    public final Act_Main owner;
    public SharedPreferences prefs;
    public Act_Main activity;
    public Object value;
    public int state;

    public LoadSettingsContinuation(Act_Main main, ContinuationImpl completion) {
        super(completion);
        this.owner = main;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // Marks the call as a resumption of this continuation.
        this.state |= Integer.MIN_VALUE;
        return Act_Main.requestInAppReview(this.owner, this);
    }
}
