/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's registration. Without a network, only test ads can be had: a load fills while testing
 * is on, and otherwise fails with no fill.
 */
public final class AdRegistration {
    static String appKey;
    static boolean logging;
    static boolean testing;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    /** Runs a load's answer on the main thread once loadAd has returned, as a network reply would. */
    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Tells the listener how a load ended: a test ad while testing is on, else no fill. */
    static void answer(Ad ad, AdListener listener) {
        if (testing) {
            listener.onAdLoaded(ad, new AdProperties());
        } else {
            listener.onAdFailedToLoad(ad, new AdError(AdError.ErrorCode.NO_FILL, "No ad to fill the request"));
        }
    }
}
