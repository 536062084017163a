/*
 * STAND-IN for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which is not served
 * here. Only the members this project calls. Consent is not required: status NOT_REQUIRED, ads may be requested,
 * no form is available.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
