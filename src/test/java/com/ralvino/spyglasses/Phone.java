package com.ralvino.spyglasses;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** What a phone does around the app and Robolectric leaves out; the start and the tests share it. */
final class Phone {
    private Phone() {
    }

    /** The next activity that the app starts, waited for: the splash starts it from its own thread. */
    static Intent awaitStartedActivity(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // getNextStartedActivity removes the intent it returns, so each intent is handed out once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A timeout of 0 checks once without sleeping; null comes back if nothing started in time.
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /** Creates the surface of every SurfaceView under view, as a phone does once the window shows. */
    static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // A copy, since a callback may add or remove callbacks while the list is walked.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }
}
