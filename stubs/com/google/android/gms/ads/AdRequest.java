/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network: every load fills at once with a placeholder.
 */
package com.google.android.gms.ads;

/** A request for an ad; the stand-in's requests carry nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
