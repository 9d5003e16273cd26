/*
 * Starts SplashScreen under Robolectric, sometimes with a local promo HTTP server from PromoServer
 * serving a folder. It checks the hand-over to Spyglasses after the splash time, the promo image
 * and its link, and the touch that opens the developer's site. The splash starts its next activity
 * from its own thread, so Phone.awaitStartedActivity polls the application for started intents.
 * The started field records the launch time for the minimum-delay check, and any server a test
 * starts is stopped after it.
 */
package com.ralvino.spyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer promo;
    private long started;

    @After
    public void stopPromo() {
        // Null when the test ran with no promo server.
        if (promo != null) {
            promo.stop(0);
        }
    }

    private SplashScreen startSplash(File promoFolder) throws IOException {
        if (promoFolder != null) {
            // A null folder starts no server, so the splash's feed request finds nothing
            // listening.
            promo = PromoServer.serve(promoFolder, app.getString(R.string.textString));
        }
        // Taken just before the activity is built, so the elapsed time below covers the whole
        // splash.
        started = System.currentTimeMillis();
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private void assertHandsOverToSpyglasses(SplashScreen splash) throws InterruptedException {
        Intent next = Phone.awaitStartedActivity(10000);
        // Compared with elapsed milliseconds, so splashTime is read as a count of milliseconds.
        assertTrue(System.currentTimeMillis() - started >= Integer.parseInt(app.getString(R.string.splashTime)));
        assertEquals(app.getString(R.string.afterIntent), next.getAction());
        // Resolving the action through the package manager checks that the manifest routes it to
        // Spyglasses, not just that the intent names it.
        assertEquals(Spyglasses.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }

    private static void assertOpens(String url) throws InterruptedException {
        // getNextStartedActivity takes intents off a queue in order, so the link's VIEW intent
        // must be taken before the hand-over is awaited.
        Intent opened = Phone.awaitStartedActivity(1000);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());
    }

    @Test
    public void handsOverToSpyglassesAfterSplashTime() throws Exception {
        assertHandsOverToSpyglasses(startSplash(new File("stubs/promo")));
    }

    @Test
    public void showsThePromoListedForAppIdAndTapOpensItsLink() throws Exception {
        SplashScreen splash = startSplash(new File("stubs/promo"));
        View promoView = splash.findViewById(R.id.PromoImage);

        // A served image ends up as the view's background; the test expects a 64-pixel-wide bitmap
        // with this colour at (10, 10).
        Bitmap image = ((BitmapDrawable) promoView.getBackground()).getBitmap();
        assertEquals(64, image.getWidth());
        assertEquals(Color.rgb(46, 125, 50), image.getPixel(10, 10));
        promoView.performClick();
        assertOpens("http://www.promo.example/spyglasses");
        assertHandsOverToSpyglasses(splash);
    }

    @Test
    public void touchDownOpensTheDevelopersSite() throws Exception {
        SplashScreen splash = startSplash(null);

        // A move must open nothing; a wait of 0 checks the queue once without sleeping.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertNull(Phone.awaitStartedActivity(0));
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertOpens("http://www.developer.example");
        assertHandsOverToSpyglasses(splash);
    }

    @Test
    public void noPromoWhenTheFeedIsUnreachableOrLacksAppIdAndTheHandOverStillComes() throws Exception {
        // No server is listening, so the promo view keeps no background.
        SplashScreen unreachable = startSplash(null);
        assertNull(unreachable.findViewById(R.id.PromoImage).getBackground());
        assertHandsOverToSpyglasses(unreachable);

        // A feed whose only entry names another app's id, so no entry matches this app.
        Files.write(folder.newFile("feed.txt").toPath(),
                "com.example.otherapp\nhttp://localhost/promo/other.png\nhttp://www.promo.example/other\n".getBytes());
        // startSplash resets started, so the second hand-over is timed from this launch.
        SplashScreen withoutAppId = startSplash(folder.getRoot());
        assertNull(withoutAppId.findViewById(R.id.PromoImage).getBackground());
        assertHandsOverToSpyglasses(withoutAppId);
    }
}
