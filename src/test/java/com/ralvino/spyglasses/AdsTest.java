/*
 * Drives the Spyglasses activity under Robolectric, using the Amazon registration's testing flag
 * to decide whether Amazon loads fill. It then checks which banner is the single child of the ad
 * slot and which interstitial dialogs were shown. Amazon answers are posted to the main looper, so
 * every step idles that looper before it checks anything. One test instead watches the refresh
 * timer's thread and expects it to end after the activity finishes.
 */
package com.ralvino.spyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    private ViewGroup slot;

    @Before
    public void amazonHasNoFill() {
        // The flag is a static field, so each test starts from off (every Amazon load fails with
        // no fill) and switches it on itself where it needs a fill.
        AdRegistration.enableTesting(false);
    }

    private void startSpyglasses() {
        // setup() creates, starts and resumes the activity; the idle that follows runs the Amazon
        // answers posted by its loads.
        slot = Robolectric.buildActivity(Spyglasses.class).setup().get().findViewById(R.id.adview);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View banner() {
        // Exactly one child: a swap must replace the banner in the slot, never stack a second one
        // beside it.
        assertEquals(1, slot.getChildCount());
        return slot.getChildAt(0);
    }

    private static List<CharSequence> shownInterstitials() {
        List<CharSequence> shown = new ArrayList<>();
        // The cast expects every shown dialog to be an AlertDialog; the list keeps the order in
        // which the dialogs were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(shadowOf((AlertDialog) dialog).getMessage());
        }
        return shown;
    }

    @Test
    public void whenAmazonFailsGoogleTakesTheSlotAndItsInterstitialAloneShows() {
        startSpyglasses();

        assertTrue(banner() instanceof AdView);
        // The text is "Google ad: " plus the ad unit id, so this also checks the unit id the
        // activity set.
        assertEquals("Google ad: spyglasses-banner", ((AdView) banner()).getText().toString());
        // Amazon's showAd returns without a dialog when its load did not fill, so only Google's
        // message is listed.
        assertEquals(List.of("Google interstitial: spyglasses-interstitial"), shownInterstitials());
    }

    @Test
    public void whenAmazonLoadsItHoldsTheSlotAndBothInterstitialsShow() {
        AdRegistration.enableTesting(true);
        startSpyglasses();

        assertTrue(banner() instanceof AdLayout);
        // Both are shown, Amazon's first.
        assertEquals(List.of("Amazon test interstitial", "Google interstitial: spyglasses-interstitial"),
                shownInterstitials());
    }

    @Test
    public void theRefreshTimerStopsOnceTheActivityFinishes() throws Exception {
        // Threads are snapshotted first, so only threads the activity starts count;
        // java.util.Timer names its thread "Timer-" plus a number.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Created only, so the timer's first refresh, due at once, waits on the main thread.
        Spyglasses activity = Robolectric.buildActivity(Spyglasses.class).create().get();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());

        activity.finish();
        // Up to 100 rounds of 50 ms, about 5 s; each idle runs any refresh waiting on the main
        // thread so the timer thread can reach its end.
        for (int i = 0; i < 100 && timers.get(0).isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            timers.get(0).join(50);
        }
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void refreshesSwapTheSlotBetweenAmazonAndGoogle() {
        AdRegistration.enableTesting(true);
        startSpyglasses();
        // This same layout is reloaded directly below, standing in for the timer's refreshes.
        AdLayout amazon = (AdLayout) banner();

        AdRegistration.enableTesting(false);
        // With testing off the load fails, and the slot should go to a Google AdView.
        amazon.loadAd(new AdTargetingOptions());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner() instanceof AdView);
        // A second failure must keep a single AdView and add no duplicate.
        amazon.loadAd(new AdTargetingOptions());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner() instanceof AdView);
        AdRegistration.enableTesting(true);
        amazon.loadAd(new AdTargetingOptions());
        shadowOf(Looper.getMainLooper()).idle();
        // A fill brings back the very same AdLayout instance, not a new one.
        assertSame(amazon, banner());
    }
}
