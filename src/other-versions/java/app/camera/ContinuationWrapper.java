package app.camera;

import H3.c_2;

import f.h_2;

// Holds the suspended state of ConsentManager.gatherConsent between resumptions.
public final class ContinuationWrapper extends c_2 {
    /**
     * session, value and label carry gatherConsent's progress across suspension points.
     */
    public final ConsentManager owner;
    public h_2 session;
    public Object value;
    public int label;

    public ContinuationWrapper(ConsentManager consentManager, c_2 completion) {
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
