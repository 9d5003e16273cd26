/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

/** What a listener is told about: a banner or an interstitial. */
public interface Ad {
}
