// Stand-in for Google Mobile Ads' MobileAds (the real SDK is not available here): initialisation completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static boolean muted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) listener.onInitializationComplete(new InitializationStatus(Collections.emptyMap()));
    }

    public static void setAppMuted(boolean muted) {
        MobileAds.muted = muted;
    }
}
