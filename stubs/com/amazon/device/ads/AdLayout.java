/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: a plain placeholder with the network's name. */
public class AdLayout extends TextView implements Ad {
    private AdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
        setText("Amazon test ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 153, 0));
        setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        AdRegistration.later(new Runnable() {
            public void run() {
                AdRegistration.answer(AdLayout.this, listener);
            }
        });
    }
}
