package app.camera;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Holds the suspended state of ConsentManager.gatherConsent between resumptions.
public final class ContinuationWrapper extends ContinuationImpl {
    /**
     * session, value and label carry gatherConsent's progress across suspension points.
     */
    public final ConsentManager owner;
    public AppCompatActivity session;
    public Object value;
    public int label;

    public ContinuationWrapper(ConsentManager consentManager, ContinuationImpl completion) {
        super(completion);
        this.owner = consentManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // Marks the call as a resumption of this continuation.
        this.label |= Integer.MIN_VALUE;
        // The first argument is null; gatherConsent continues from the label stored here.
        return this.owner.gatherConsent(null, this);
    }
}
