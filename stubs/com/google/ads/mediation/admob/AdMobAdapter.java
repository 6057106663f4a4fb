// Stand-in for the AdMob adapter class that keys a request's network extras (see AdRequest.Builder.addNetworkExtrasBundle).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
