/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that
 * Spyglasses calls. It reaches no network: every load fills at once with a placeholder.
 */
package com.google.android.gms.ads;

/** The size of a banner. */
public final class AdSize {
    /** As wide as the screen, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /**
     * Fixed at 50 dp here; Google's smart banner height follows the screen height.
     */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
