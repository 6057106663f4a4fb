// Stand-in for the Google Mobile Ads Facebook mediation adapter class FacebookAdapter (only its name is used).
package com.google.ads.mediation.facebook;

public class FacebookAdapter {}
