/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

/** The targeting of a banner request; the stand-in targets nothing. */
public class AdTargetingOptions {
}
