/*
 * Stand-in for the ads SDK's MobileAds (the SDK is an ad service and is not served here): only the
 * member that the app calls; it starts nothing and fetches no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
