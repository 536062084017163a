/*
 * Resumes the waiting coroutine when the consent form is dismissed, passing the FormError through
 * unchanged; the consent library passes null when the form closed without error, so a null result
 * means success.
 */
package app.camera;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlin.coroutines.SafeContinuation;

public final class ConsentFailureCallback implements ConsentForm.OnConsentFormDismissedListener {
    public final SafeContinuation continuation;

    public ConsentFailureCallback(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        SafeContinuation continuation = this.continuation;
        continuation.resumeWith(error);
    }
}
