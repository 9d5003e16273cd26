/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.app.AlertDialog;

/** The interstitial: once loaded, showAd() puts a plain placeholder over the window. */
public class InterstitialAd implements Ad {
    private final Activity activity;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRegistration.later(new Runnable() {
            public void run() {
                loaded = AdRegistration.testing;
                AdRegistration.answer(InterstitialAd.this, listener);
            }
        });
    }

    /**
     * Void here; Amazon's showAd returns false when no ad is ready.
     */
    public void showAd() {
        if (!loaded) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage("Amazon test interstitial").show();
    }
}
