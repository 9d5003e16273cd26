/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network: every load fills at once with a placeholder.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/** The interstitial: loaded as loadAd() is called; show() puts a plain placeholder over the window. */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Loads at once, unlike the asynchronous real SDK.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage("Google interstitial: " + adUnitId).show();
    }
}
