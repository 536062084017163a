package app.camera;

import F3.k_2;
import d2.a_2;
import d2.d_2;

/**
 * Resumes with the error object itself, not an exception.
 */
public final class ConsentFailureCallback implements a_2 {
    public final k_2 continuation;

    public ConsentFailureCallback(k_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void a(d_2 error) {
        k_2 continuation = this.continuation;
        // The awaiting code must check the result's type to detect failure.
        continuation.resumeWith(error);
    }
}
