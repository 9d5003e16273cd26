/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network.
 */
package com.amazon.device.ads;

/** Handed to a listener with a loaded ad. */
public class AdProperties {
}
