/*
 * STAND-IN for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which is not served
 * here. Only the members this project calls. Consent is not required: status NOT_REQUIRED, ads may be requested,
 * no form is available.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
