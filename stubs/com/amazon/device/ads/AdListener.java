/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

/** Told, on the main thread, how a load ended and what the ad did. */
public interface AdListener {
    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);

    void onAdExpanded(Ad ad);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdLoaded(Ad ad, AdProperties adProperties);
}
