/*
 * Drives the scanner activity, FlashlightActivity, and its hand-off to BrowserActivity under
 * Robolectric with native graphics, so real bitmaps and QR codes made by ZXing's QRCodeWriter can
 * be drawn and decoded. Camera input is faked by painting a code into an NV21 buffer and passing
 * it to the shadow camera's preview callback; picture input is a PNG in the cache dir that
 * DispatchTask decodes on the AppUtils executor. Decoded text shows up as the URL the browser's X5
 * view loads, so tests that check it launch the browser first. reset clears CameraController's
 * statics and unregisters the browser, because both outlive a test otherwise.
 */
package scanner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.AppUtils;
import app.webview.BrowserActivity;
import camera.CameraController;
import capture.CaptureHandler;
import config.AppSettings;
import worker.DispatchTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

    /**
     * Kept in a field so reset can unregister it from the EventBus after the test.
     */
    private BrowserActivity browser;

    @After
    public void reset() {
        if (browser != null) {
            EventBus.getDefault().unregister(browser);
        }
        // CameraController keeps its instance and camera in statics, so they are cleared or the
        // next test would reuse a released camera.
        CameraController.instance = null;
        CameraController.camera = null;
    }

    /**
     * With this shadow in place every Camera.open throws, which is how one test gets a device with
     * no camera.
     */
    @Implements(Camera.class)
    public static class ShadowNoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("no camera");
        }
    }

    private BrowserActivity launchBrowser() {
        AppSettings.noticeEnabled = false;
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    // onResume looks its audio service up by a lost name: null, so it throws after it has
    // registered the surface callback.
    private static ActivityController<FlashlightActivity> startScanner(Intent intent) {
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class, intent).create().start();
        assertThrows(NullPointerException.class, controller::resume);
        // The controller is returned so tests can pause the activity later.
        return controller;
    }

    // What the surface does once it exists: calls the callbacks registered on its holder.
    private static void createSurface(FlashlightActivity scanner) {
        // Calls every callback registered on the fake holder, as the system does when the surface
        // exists; this is what opens the camera and starts the preview.
        SurfaceView surface = scanner.findViewById(2131230891);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    private static BitMatrix code(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    // A 640x480 NV21 preview frame (the camera shadow's preview size): white, with the code at x, y.
    private static byte[] frame(BitMatrix code, int x, int y) {
        // NV21 holds a full-size luminance plane followed by half as many bytes of chroma: 640 *
        // 480 * 3 / 2 is 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 255 everywhere gives white luminance and neutral chroma.
        Arrays.fill(nv21, (byte) 255);
        for (int row = 0; row < code.getHeight(); row++) {
            for (int col = 0; col < code.getWidth(); col++) {
                if (code.get(col, row)) {
                    // Only the luminance plane is painted, row by row: pixel (x + col, y + row) is
                    // at (y + row) * 640 + x + col.
                    nv21[(y + row) * 640 + x + col] = 0;
                }
            }
        }
        return nv21;
    }

    private static String picture(String name, BitMatrix code) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        // A null code leaves the bitmap blank white, a picture with no code in it.
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the code's pixels reach the file unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, about ten seconds, idling the main looper each
        // time; a timeout returns quietly and the following assertion reports it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a countdown on the same executor and waits up to ten seconds for it to run.
        AppUtils.getExecutor().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling afterwards runs whatever the background work posted back to the main thread, such
        // as toasts and dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastLoaded(BrowserActivity browser) {
        return shadowOf((WebView) browser.x5WebView.getView()).getLastLoadedUrl();
    }

    @Test
    public void scanIconOpensTheScannerAndTheDecodedFrameLoadsInTheBrowser() throws Exception {
        launchBrowser();
        View scanIcon = browser.findViewById(2131230849);
        scanIcon.performClick();
        assertArrayEquals(new String[] {""}, shadowOf(browser).getLastRequestedPermission().requestedPermissions);
        Intent started = shadowOf(browser).getNextStartedActivity();
        // The scan icon starts the scanner activity after asking for one permission.
        assertEquals(FlashlightActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FlashlightActivity> controller = startScanner(started);
        FlashlightActivity scanner = controller.get();
        createSurface(scanner);
        assertTrue(shadowOf(CameraController.camera).isPreviewing());
        // The 160-pixel code at (240, 160) ends at (400, 320), centred in the 640 by 480 frame:
        // 240 + 80 is 320 and 160 + 80 is 240.
        shadowOf(CameraController.camera).invokePreviewCallback(frame(code("https://example.org/scanned", 160), 240, 160));
        // Decoding runs off the main thread, so the test polls until the scanner finishes.
        idleUntil(scanner::isFinishing);

        assertEquals("https://example.org/scanned", lastLoaded(browser));
        // The viewfinder kept the result points of the decoded code.
        assertFalse(scanner.viewfinder.points.isEmpty());
        controller.pause();
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void scanIconToastsWhenThereIsNoCamera() {
        launchBrowser();
        browser.findViewById(2131230849).performClick();
        // With no camera the only started activity is the permission request; no scanner follows
        // it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(browser).getNextStartedActivity().getAction());
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertEquals(browser.getString(2131492908), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameWithNoCodeInTheFramingRectAsksForAnotherAndPauseStopsDecoding() throws Exception {
        ActivityController<FlashlightActivity> controller = startScanner(new Intent());
        FlashlightActivity scanner = controller.get();
        createSurface(scanner);
        CaptureHandler handler = scanner.cameraHandler;
        Camera camera = CameraController.camera;
        // The framing rect is the screen's centre: a code in the frame's top-left corner lies outside it.
        shadowOf(camera).invokePreviewCallback(frame(code("https://example.org/corner", 100), 0, 0));
        // The preview callback drops its handler once a frame is handed over, so each frame is
        // delivered once.
        assertNull(CameraController.instance.previewCallback.handler);
        idleUntil(() -> CameraController.instance.previewCallback.handler != null);
        // After a failed decode the handler is set back to the decode thread's handler, which asks
        // for the next frame.
        assertSame(handler.decodeThread.handler, CameraController.instance.previewCallback.handler);
        assertFalse(scanner.isFinishing());

        controller.pause();
        assertEquals(3, handler.state);
        // Pausing stops the decode thread, stops the preview and releases the camera.
        assertFalse(handler.decodeThread.isAlive());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        // cameraHandler is cleared, so a later resume has to build a new one.
        assertNull(scanner.cameraHandler);
    }

    @Test
    public void pickedPictureGoesToDecodingWithoutItsPathAndToastsTheFailure() throws Exception {
        FlashlightActivity scanner = startScanner(new Intent()).get();
        scanner.pickImageButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The picker asks for any image with request code 100.
        assertEquals(100, pick.requestCode);

        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The path lookup's column and selection are lost strings: no path is found.
        assertNull(scanner.imagePath);
        // The progress dialog shows while decoding runs on the executor.
        assertTrue(scanner.progressDialog.isShowing());
        finishBackgroundWork();
        assertFalse(scanner.progressDialog.isShowing());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // A failed decode still finishes the scanner.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void pictureWithACodeLoadsInTheBrowserAndOneWithoutToasts() throws Exception {
        launchBrowser();
        FlashlightActivity scanner = startScanner(new Intent()).get();
        scanner.imagePath = picture("code.png", code("https://example.org/picture", 200));
        // DispatchTask runs the decode of imagePath off the main thread, as a pick would.
        AppUtils.getExecutor().execute(new DispatchTask(12, scanner));
        finishBackgroundWork();
        assertEquals("https://example.org/picture", lastLoaded(browser));
        assertTrue(scanner.isFinishing());

        FlashlightActivity other = startScanner(new Intent()).get();
        other.imagePath = picture("blank.png", null);
        AppUtils.getExecutor().execute(new DispatchTask(12, other));
        finishBackgroundWork();
        // The blank picture adds one toast and leaves the browser on the earlier URL.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(other.isFinishing());
        assertEquals("https://example.org/picture", lastLoaded(browser));

        // A file that is no picture toasts the failure too
        FlashlightActivity third = startScanner(new Intent()).get();
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.writeString(text.toPath(), "no picture");
        third.imagePath = text.getPath();
        AppUtils.getExecutor().execute(new DispatchTask(12, third));
        finishBackgroundWork();
        // A file that cannot be read as an image shows a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(third.isFinishing());
    }

    @Test
    public void flashButtonSwitchesTheFlashPauseTurnsItOffAndBackLeaves() {
        ActivityController<FlashlightActivity> controller = startScanner(new Intent());
        FlashlightActivity scanner = controller.get();
        // The first click opens the camera and turns the flash on.
        scanner.flashButton.performClick();
        Camera camera = CameraController.camera;
        // The flash mode that turns it on is a lost string.
        assertEquals("", camera.getParameters().getFlashMode());
        // A second click turns the flash off again.
        scanner.flashButton.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        scanner.flashButton.performClick();
        // Pausing with the flash on turns it off, resets flashOn and releases the camera.
        controller.pause();
        assertFalse(scanner.flashOn);
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        // The static camera is cleared, so nothing keeps using the released camera.
        assertNull(CameraController.camera);

        // Clicking the status text ends the scanner.
        scanner.statusText.performClick();
        assertTrue(scanner.isFinishing());
    }
}
