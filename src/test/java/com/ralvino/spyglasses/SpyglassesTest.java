/*
 * Tests the Spyglasses camera Preview and zoom SeekBar under Robolectric's camera shadow, with a
 * fully set-up activity for each test. startPreview writes device parameters on the shadow camera
 * and fires surfaceCreated through Phone.createSurfaces. It returns the parameters of the camera
 * the preview opened, and later tests edit those parameters to steer what Preview methods find.
 * Assertions read Preview's package fields (mCamera, inPreview, xZoom, the torch and effect flags)
 * directly. The default time zone is saved at construction and restored after every test because
 * the photo test changes it.
 */
package com.ralvino.spyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpyglassesTest {
    /**
     * Captured when JUnit builds the instance, before any test body can change the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<Spyglasses> controller;
    private Preview preview;
    private SeekBar bar;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Spyglasses.class).setup();
        preview = controller.get().findViewById(R.id.cameraPreview);
        bar = controller.get().findViewById(R.id.SB);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Has the camera report these parameters, as a device would, then creates the preview's surface. */
    private Camera.Parameters startPreview(String... keysAndValues) {
        Camera.Parameters device = Camera.open().getParameters();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            device.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The test relies on the values set above being what the camera the preview opens reports.
        Phone.createSurfaces(preview);
        // The returned object is the preview camera's own parameters; tests set keys on it and
        // then call Preview methods that read them.
        return preview.mCamera.getParameters();
    }

    private void assertPreviewSize(int width, int height) {
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void surfaceCreatedOpensTheCameraAndStartsThePreview() {
        Camera.Parameters p = startPreview("zoom-supported", "true", "max-zoom", "30", "focus-mode", "auto");

        assertTrue(shadowOf(preview.mCamera).isPreviewing());
        assertSame(preview.getHolder(), shadowOf(preview.mCamera).getPreviewDisplay());
        // 90 degrees turns the preview for portrait display.
        assertEquals(90, shadowOf(preview.mCamera).getDisplayOrientation());
        // Continuous-video focus is expected even though the device lists "auto".
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, p.getFocusMode());
        // xZoom is taken from max-zoom, 30 here.
        assertEquals(30, preview.xZoom);
        assertTrue(preview.inPreview);
    }

    /** A camera that another app holds: the camera service refuses every open. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Either open overload fails the same way, whichever one the preview calls.
            throw new RuntimeException("Fail to connect to camera service");
        }

        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCameraInUseElsewhereLeavesThePreviewWithoutOne() {
        // One listed camera makes the preview try to open it and meet the thrown error.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Phone.createSurfaces(preview);
        assertNull(preview.mCamera);
        assertFalse(preview.inPreview);
        // Pausing must not fail when mCamera is null.
        controller.pause(); // with no camera to release
    }

    @Test
    public void zoomBarGrowsThePreviewFromItsFirstSize() {
        int w = preview.getWidth();
        int h = preview.getHeight();
        // The preview must already be laid out, as its first size is the base for the zoom steps.
        assertTrue(w > 0 && h > 0);

        // Each bar step adds 100 to both width and height: progress 3 gives +300.
        bar.setProgress(3);
        assertPreviewSize(w + 300, h + 300);
        shadowOf(Looper.getMainLooper()).idle();
        bar.setProgress(1);
        // Going from 3 to 1 gives first size +100, so the size is computed from the first size,
        // not from the grown one.
        assertPreviewSize(w + 100, h + 100);
    }

    @Test
    public void pauseReleasesTheCameraAndResetsTheBarAndStopReleasesHarmlessly() {
        startPreview();
        Camera camera = preview.mCamera;
        int w = preview.getWidth();
        int h = preview.getHeight();
        // Grown before the pause so the reset to the first size can be seen.
        bar.setProgress(3);

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(preview.mCamera);
        assertEquals(0, bar.getProgress());
        assertPreviewSize(w, h);
        // Stop after pause finds no camera and must not fail.
        controller.stop();
        assertNull(preview.mCamera);
    }

    @Test
    public void flipLightTogglesTheTorchThroughListedOrRawModes() {
        // The listed modes include torch, so the standard flash modes are used.
        Camera.Parameters p = startPreview("flash-mode-values", "off,torch", "flash-mode", "off");
        preview.flipLight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, p.getFlashMode());
        assertTrue(preview.torchBoolean);
        preview.flipLight();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, p.getFlashMode());
        assertFalse(preview.torchBoolean);

        // With an empty list the preview falls back to the raw "flash-mode" and "flash-value"
        // keys; the test expects "1" when on and "2" when off.
        p.set("flash-mode-values", "");
        preview.flipLight();
        assertEquals("torch", p.get("flash-mode"));
        assertEquals("1", p.get("flash-value"));
        assertTrue(preview.torchBoolean);
        preview.flipLight();
        assertEquals("off", p.get("flash-mode"));
        assertEquals("2", p.get("flash-value"));
        assertFalse(preview.torchBoolean);

        // A list without torch: flipping leaves flash off and the flag false.
        p.set("flash-mode-values", "off,auto");
        preview.flipLight();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, p.getFlashMode());
        assertFalse(preview.torchBoolean);
    }

    @Test
    public void monoAndSolarizeToggleOnAndOffWhereSupported() {
        Camera.Parameters p = startPreview("effect", "none");
        // A camera that lists no effects: the flags flip, and nothing is applied.
        preview.setNV();
        preview.setPV();
        // Both effects are now flagged on, yet the colour effect stays none.
        assertTrue(preview.nvBoolean && preview.pvBoolean);
        assertEquals(Camera.Parameters.EFFECT_NONE, p.getColorEffect());
        // Flipped back off so the next part starts with both flags clear.
        preview.setNV();
        preview.setPV();

        p.set("effect-values", "none,mono,solarize");
        preview.setNV();
        assertEquals(Camera.Parameters.EFFECT_MONO, p.getColorEffect());
        preview.setNV();
        assertEquals(Camera.Parameters.EFFECT_NONE, p.getColorEffect());
        preview.setPV();
        assertEquals(Camera.Parameters.EFFECT_SOLARIZE, p.getColorEffect());
        preview.setPV();
        assertEquals(Camera.Parameters.EFFECT_NONE, p.getColorEffect());

        // Only "none" listed: the flag still turns on, but mono is not applied.
        p.set("effect-values", "none");
        preview.setNV();
        assertEquals(Camera.Parameters.EFFECT_NONE, p.getColorEffect());
        assertTrue(preview.nvBoolean);
    }

    @Test
    public void photoRestartsThePreviewAndIsSavedRotatedUnderItsTime() throws Exception {
        // An evening hour here, where a 12-hour clock in the name would differ from a 24-hour one.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Picks an offset in -12..11 that makes the local hour 18; +36 keeps the dividend
        // positive. Example: UTC hour 3 gives (18 - 3 + 36) % 24 - 12 = -9, and 3 - 9 = -6, which
        // is 18 on a 24-hour clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (18 - utcHour + 36) % 24 - 12)));
        // AsyncTasks run inline, so the photo is saved before onPictureTaken returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startPreview();
        // Stopped first, so previewing afterwards shows that the callback restarted the preview.
        preview.mCamera.stopPreview();
        // A 4x2 shot saved as 2x4 shows a quarter-turn rotation.
        Bitmap shot = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Cut to whole seconds, since the file name only carries seconds.
        long before = System.currentTimeMillis() / 1000 * 1000;

        preview.photoCallback.onPictureTaken(jpeg.toByteArray(), preview.mCamera);
        assertTrue(shadowOf(preview.mCamera).isPreviewing());
        File[] photos = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("spyglass_"));
        assertEquals(1, photos.length);
        Bitmap saved = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(2, saved.getWidth());
        assertEquals(4, saved.getHeight());
        String time = photos[0].getName().substring("spyglass_".length(), photos[0].getName().length() - ".jpg".length());
        // Parsed in the zone set above; a 12-hour hour in the name would land 12 hours off and
        // miss the range.
        long taken = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").parse(time).getTime();
        assertTrue(taken >= before && taken <= System.currentTimeMillis());
    }

    @Test
    public void deviceZoomSetsTheCameraZoomDirectlyOrSmoothlyAndShrinksThePreview() {
        // With smooth zoom unsupported, setxZoom sets the zoom directly to the maximum, 30.
        Camera.Parameters p = startPreview("zoom-supported", "true", "max-zoom", "30",
                "smooth-zoom-supported", "false", "zoom", "0");
        assertEquals(30, preview.getMaxxZoom());
        preview.setxZoom();
        assertEquals(30, p.getZoom());

        // With smooth zoom supported, the zoom parameter is not written directly and stays 0.
        p.set("smooth-zoom-supported", "true");
        p.setZoom(0);
        preview.setxZoom();
        assertEquals(0, p.getZoom());

        // Unsupported zoom makes getMaxxZoom report 0.
        p.set("zoom-supported", "false");
        assertEquals(0, preview.getMaxxZoom());
        // Each dimension shrinks by the step: 500 - 100 = 400 and 400 - 100 = 300.
        preview.deviceunZoom(500, 400, 100);
        assertPreviewSize(400, 300);
    }

    @Test
    public void bOverlayDrawsTheSecondBitmapOverTheFirstAtTheFirstsSize() {
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap second = Bitmap.createBitmap(2, 6, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);

        // The result keeps the first bitmap's 4x4 size, with the second drawn from the top-left
        // corner. (1, 3) lies inside the second's 2-pixel width, so it is blue; (3, 3) lies
        // outside it, so it stays red; the second's rows past 4 are cut off.
        Bitmap overlay = Preview.BOverlay(first, second);
        assertEquals(4, overlay.getWidth());
        assertEquals(4, overlay.getHeight());
        assertEquals(Color.BLUE, overlay.getPixel(1, 3));
        assertEquals(Color.RED, overlay.getPixel(3, 3));
    }
}
