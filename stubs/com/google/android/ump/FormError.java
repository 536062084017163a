/*
 * STAND-IN for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which is not served
 * here. Only the members this project calls. Consent is not required: status NOT_REQUIRED, ads may be requested,
 * no form is available.
 */
package com.google.android.ump;

public final class FormError {
    private final String message;

    /** Used by the stand-in only. */
    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FormError: " + message;
    }
}
