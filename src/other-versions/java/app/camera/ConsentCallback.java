package app.camera;

import F3.k_2;
import Q1.j_2;
import d2.b_2;
import d2.d_2;
import d2.f_2;

/**
 * The awaiting code resumes with either a consent form or Boolean.FALSE.
 */
public final class ConsentCallback implements f_2, b_2 {
    public final k_2 continuation;

    public ConsentCallback(k_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public void d(j_2 form) {
        this.continuation.resumeWith(form);
    }

    @Override
    public void k(d_2 error) {
        // An update error is logged and turned into a FALSE result, not an exception.
        ConsentManager.logger.b("requestConsentInfoUpdate error. " + error, null);
        this.continuation.resumeWith(Boolean.FALSE);
    }
}
