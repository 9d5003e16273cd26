/*
 * Walks the app once as a phone would rather than asserting anything. It serves the promo folder,
 * starts the splash and waits for its hand-over intent, then resolves that intent through the
 * package manager and starts the named activity with it. It creates the main window's surfaces so
 * the camera preview can open, and shows each screen by printing its view tree and saving a PNG.
 * Finally it lists the dialogs over the main window, and the finally block stops the promo server
 * even when a step throws.
 */
package com.ralvino.spyglasses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import promo.PromoServer;

/**
 * The start: runs the app in Robolectric as a phone would, from the launcher activity on, printing
 * what each screen holds and saving a screenshot of each under target/. Surefire's default run
 * leaves it out: {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer promo = PromoServer.serve(new File("stubs/promo"), app.getString(R.string.textString));
        try {
            show(Robolectric.buildActivity(SplashScreen.class).setup().get(), "splash");
            Intent next = Phone.awaitStartedActivity(10000);
            String name = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
            System.out.println("The splash hands over: " + next.getAction() + " -> " + name);
            // Started with the hand-over intent itself, so the activity sees the same action and
            // extras.
            Activity main = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
            // Robolectric creates no surfaces on its own; without this the preview never gets
            // surfaceCreated or a camera.
            Phone.createSurfaces(main.getWindow().getDecorView());
            show(main, "main");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The cast expects every shown dialog to be an AlertDialog.
                System.out.println("Over the window: " + shadowOf((AlertDialog) dialog).getMessage());
            }
        } finally {
            promo.stop(0);
        }
    }

    private static void show(Activity activity, String name) throws IOException {
        // Runs posted work, such as ad answers, before the tree is printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        // The content root holds only the app's layout, while the screenshot below draws the whole
        // decor view.
        print(activity.findViewById(android.R.id.content), "  ");
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when either size is zero, so the window must already be laid
        // out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Resolved against the working directory; FileOutputStream fails if target does not exist
        // there.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up as resource names; View.NO_ID is -1.
        if (view.getId() > 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // An ImageView with no drawable adds nothing here.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" image: ").append(describe(((ImageView) view).getDrawable()));
        }
        if (view.getBackground() != null) {
            line.append(" background: ").append(describe(view.getBackground()));
        }
        // Only when the preview holds a camera; otherwise nothing is added.
        if (view instanceof Preview && ((Preview) view).mCamera != null) {
            line.append(" camera previewing: ").append(shadowOf(((Preview) view).mCamera).isPreviewing());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String describe(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
        }
        if (drawable instanceof ColorDrawable) {
            // %08X prints the ARGB int as eight hex digits: opaque red, 0xFFFF0000, prints as
            // #FFFF0000.
            return String.format("colour #%08X", ((ColorDrawable) drawable).getColor());
        }
        // Any other drawable is named by its class alone.
        return drawable.getClass().getSimpleName();
    }
}
