/*
 * Joins the two outcomes of a consent info request into one suspended coroutine: success resumes
 * it with the form passed to d, failure logs the FormError and resumes with false, so the waiting
 * code tells the outcomes apart by type.
 */
package app.camera;

import Q1.j_2;

import com.google.android.ump.FormError;

import d2.b_2;
import d2.f_2;

import kotlin.coroutines.SafeContinuation;

public final class ConsentCallback implements f_2, b_2 {
    public final SafeContinuation continuation;

    public ConsentCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void d(j_2 form) {
        this.continuation.resumeWith(form);
    }

    @Override
    public void k(FormError error) {
        ConsentManager.logger.b("requestConsentInfoUpdate error. " + error, null);
        this.continuation.resumeWith(Boolean.FALSE);
    }
}
