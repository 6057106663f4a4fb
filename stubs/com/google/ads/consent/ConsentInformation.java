// Stand-in for the legacy Consent SDK's ConsentInformation: the status is UNKNOWN until set.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }
}
