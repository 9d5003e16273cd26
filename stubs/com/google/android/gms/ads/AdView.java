/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network: every load fills at once with a placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: loadAd() shows a plain placeholder with the network's name and the ad unit. */
public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Unlike Google's, this loadAd accepts an unset ad unit id.
     */
    public void loadAd(AdRequest request) {
        setText("Google ad: " + adUnitId);
        setBackgroundColor(Color.rgb(26, 115, 232));
        setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }
}
