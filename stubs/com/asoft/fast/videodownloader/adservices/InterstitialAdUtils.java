// Stand-in for the ad service, which this build does not have: no ad is ever loaded, so nothing
// is shown and the button's own action always goes on.
package com.asoft.fast.videodownloader.adservices;

import android.content.Context;

public class InterstitialAdUtils {
    private static InterstitialAdUtils instance;

    public static InterstitialAdUtils getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdUtils();
        }
        return instance;
    }

    public void showAdIfAvailable() {
    }
}
