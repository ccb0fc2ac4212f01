/*
 * Drives the browser activity under Robolectric through each way it saves files. It covers both
 * web views' download listeners, the confirm dialog and progress footer that LoadTaskRunnable
 * opens, page-script saves of a data URL through the bridge, the long-press image menu and the
 * storage-permission prompt. setUp points the emulated storage at a fresh temp folder and serves
 * fixed bodies from a loopback HttpServer; one of its routes holds back its response until the
 * release latch opens. The tests follow work on the app's threads by idling the main looper, by
 * polling with await, or by queueing a marker task with drainCache. tearDown restores the static
 * settings the tests change and deletes the files savedPath recorded.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.AppUtils;
import app.MediaUtils;
import app.browser.JsBridge;
import app.browser.WebBridge;
import app.ui.LoadTaskRunnable;
import config.AppSettings;
import worker.WorkerHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
    /**
     * Built with NO_WRAP so the base64 has no line breaks; bridge saves of this URL are compared
     * byte for byte against PNG.
     */
    private static final String DATA_URL = "data:image/png;base64," + android.util.Base64.encodeToString(PNG, android.util.Base64.NO_WRAP);
    /**
     * 20000 zero bytes, sent with that exact length; the /slow route splits it into 1000 bytes and
     * then the other 19000.
     */
    private static final byte[] BODY = new byte[20000];

    /**
     * Opened by a test or by tearDown; until then the /slow handler stays blocked after its first
     * part, for at most 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Filled by savedPath; tearDown deletes each file and then tries its two parent folders.
     */
    private final List<File> written = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The app's own external folder (Environment.isExternalStorageManager reads it), and one
        // storage root with the public folders inside it, as on a device
        ShadowEnvironment.addExternalDir("app");
        // One temp folder serves as both the storage root and the public root, so the Downloads
        // and Pictures folders the tests check resolve inside it.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // FileProvider keeps each authority's roots for the life of the process; each test has its own storage
        ReflectionHelpers.<java.util.HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Port 0 lets the system pick a free loopback port, read back into base below; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pool rather than the single dispatcher thread, so a /slow handler waiting on release
        // does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/files/", exchange -> {
            // Declaring the full length up front lets the client know the total size, which shows
            // as "size / size" in the status text once the download completes.
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.createContext("/img/", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        // Sends a first part, then the rest once the test lets it go
        server.createContext("/slow/", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY, 0, 1000);
            out.flush();
            try {
                // The bounded wait keeps a handler from blocking forever if no test releases it;
                // the catch also swallows the write failing once the client has closed the
                // connection after a cancel, so exchange.close still runs.
                release.await(10, TimeUnit.SECONDS);
                out.write(BODY, 1000, BODY.length - 1000);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releases a /slow handler that is still waiting before the server stops.
        release.countDown();
        // Stop with no grace period; the executor was supplied by setUp and is not shut down by
        // stop, hence the separate shutdownNow.
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
        // These are statics that outlive the activity, so each test starts from the same values.
        WorkerHelper.reset();
        MediaUtils.downloadNames = null;
        AppSettings.useX5 = true;
        AppSettings.externalOpenEnabled = true;
        AppSettings.imageMenu = true;
        // DownloadTask saves under a fixed folder outside the test's storage: leave no empty folders there
        for (File file : written) {
            // File.delete fails on a folder that still holds files, so only parent folders that
            // are now empty are removed.
            file.delete();
            file.getParentFile().delete();
            file.getParentFile().getParentFile().delete();
        }
    }

    /**
     * Both settings are read while the activity is created, so they must be set before building
     * it; x5 picks which web view is used, and noticeEnabled false keeps the code gate off.
     */
    private static BrowserActivity launch(boolean x5) {
        AppSettings.useX5 = x5;
        AppSettings.noticeEnabled = false;
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Runs the work posted during startup so the views and listeners exist before the test
        // touches them.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Polls (running the main looper) until done, for work on the app's own threads
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls of 25 ms, about 5 seconds, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // Waits for the tasks queued so far on AppUtils.getExecutor()
    private static void drainCache() throws InterruptedException {
        // The marker task counts down the latch; the 5-second bound turns a stuck executor into a
        // failed assert, and the idle afterwards delivers whatever those tasks posted to the main
        // thread.
        CountDownLatch done = new CountDownLatch(1);
        AppUtils.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        idle();
    }

    private static WebView inner(BrowserActivity activity) {
        // The inner view's shadow holds the download listener, the JavaScript interface and the
        // long-click listener that the tests call directly.
        return (WebView) activity.x5WebView.getView();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String confirmTitle(BrowserActivity activity, String url) {
        // The task runs at once on the test thread; the dialog is dismissed so the next call reads
        // its own dialog.
        new LoadTaskRunnable(activity, activity, url).run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return text(dialog, R.id.confirmationTitle);
    }

    // The path in the latest "Saved to %s" toast
    private String savedPath(BrowserActivity activity) {
        // Formats saved_to with an empty path to learn the prefix's length: if it reads "Saved to
        // " (9 characters), substring(9) leaves just the path.
        String path = ShadowToast.getTextOfLatestToast().substring(activity.getString(R.string.saved_to, "").length());
        written.add(new File(path));
        return path;
    }

    private static void longPress(WebView view, int type, String url) {
        // The shadow hands this result to the app's long-click listener when it calls
        // getHitTestResult, which is invoked directly below.
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(type);
        hit.setExtra(url);
        shadowOf(view).setHitTestResult(hit);
        shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    @Test
    public void downloadLinkInTheX5ViewGoesToHandleUrl() throws Exception {
        BrowserActivity activity = launch(true);
        String url = base + "/files/app-release.apk";
        // Calls the listener as the page would, with a known content length; the URL then ends up
        // loaded into the same inner view.
        shadowOf(inner(activity)).getDownloadListener().onDownloadStart(url, "agent", "", "application/octet-stream", BODY.length);
        drainCache();
        assertEquals(activity.getString(R.string.download_starting), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(inner(activity)).getLastLoadedUrl().contains(url));
    }

    @Test
    public void refusedDownloadLinkToastsFromEitherView() throws Exception {
        // With external opening off, both views must produce exactly two toasts, the last one
        // download_failed; each loop pass launches a fresh activity and counts from its own
        // baseline.
        AppSettings.externalOpenEnabled = false;
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = launch(x5);
            WebView view = x5 ? inner(activity) : activity.nativeWebView;
            int toasts = ShadowToast.shownToastCount();
            shadowOf(view).getDownloadListener().onDownloadStart(base + "/files/a.apk", "agent", "", "", 0);
            drainCache();
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void confirmedDownloadShowsProgressThenOpensTheFile() throws Exception {
        BrowserActivity activity = launch(true);
        new LoadTaskRunnable(activity, activity, base + "/files/app-release.apk").run();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.download_confirm, "app-release.apk"), text(confirm, R.id.confirmationTitle));
        // The footer shows as soon as OK is pressed; the completion alert is what marks the end of
        // the download thread.
        confirm.findViewById(R.id.confirmationOkButton).performClick();
        assertEquals(View.VISIBLE, activity.footerView.getVisibility());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, activity.footerView.getVisibility());
        String size = AppUtils.formatByteSize(BODY.length);
        assertEquals(size + " / " + size, activity.statusText.getText().toString());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app-release.apk");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_done, file), shadowOf(saved).getMessage().toString());
        // The positive button opens the file through a content URI, which is read back through the
        // content resolver to check it serves the same bytes.
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertArrayEquals(BODY, activity.getContentResolver().openInputStream(open.getData()).readAllBytes());
    }

    @Test
    public void cancelledDownloadStopsAndLeavesNoFile() throws Exception {
        BrowserActivity activity = launch(true);
        new LoadTaskRunnable(activity, activity, base + "/slow/big.apk").run();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationOkButton).performClick();
        // Read right after OK so the join below waits on this download's thread.
        Thread worker = WorkerHelper.worker;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "big.apk");
        // A non-empty file means the first 1000 bytes have arrived and the server is now holding
        // back the rest.
        await(() -> file.length() > 0);
        // After the center button, the left button is enabled, the center one is disabled and the
        // footer stays up; the right button then hides the footer.
        activity.centerButton.performClick();
        assertTrue(activity.leftButton.isEnabled());
        assertFalse(activity.centerButton.isEnabled());
        assertEquals(View.VISIBLE, activity.footerView.getVisibility());
        activity.rightButton.performClick();
        assertEquals(View.GONE, activity.footerView.getVisibility());
        // The rest of the body is sent only after the cancel, so the worker can finish; the
        // partial file must be gone and no completion alert may appear.
        release.countDown();
        worker.join(5000);
        idle();
        assertFalse(file.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedDownloadToastsAndHidesTheFooter() throws Exception {
        BrowserActivity activity = launch(true);
        // No server context matches /missing.apk, so HttpServer answers 404, and no file may be
        // left behind.
        new LoadTaskRunnable(activity, activity, base + "/missing.apk").run();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmationOkButton).performClick();
        await(() -> activity.footerView.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "missing.apk").exists());
    }

    @Test
    public void confirmDialogNamesTheFile() {
        BrowserActivity activity = launch(true);
        // A recorded disposition header supplies the name for a URL whose path has none.
        MediaUtils.putDownloadName(base + "/get?id=7", "[attachment; filename=\"report.pdf\"]");
        assertEquals(activity.getString(R.string.download_confirm, "report.pdf"), confirmTitle(activity, base + "/get?id=7"));
        // The query is dropped and the extension lowercased: "cat.JPG?s=1" shows as "cat.jpg".
        assertEquals(activity.getString(R.string.download_confirm, "cat.jpg"), confirmTitle(activity, "http://h/pics/cat.JPG?s=1"));
        // A name with query parameters becomes the URL's MD5 and the extension, cut to its last 30 characters
        assertTrue(confirmTitle(activity, "http://h/get?f=a.apk").matches(activity.getString(R.string.download_confirm, "[0-9a-f]{26}\\.apk").replace("?", "\\?")));
        String longName = "a-report-with-a-name-much-too-long-to-show-whole.pdf";
        MediaUtils.putDownloadName("http://h/long", longName);
        // The 52-character name shows as ".." followed by its last 40 characters.
        assertEquals(activity.getString(R.string.download_confirm, ".." + longName.substring(longName.length() - 40)), confirmTitle(activity, "http://h/long"));
    }

    @Test
    public void pageScriptDownloadSavesTheDataUrl() throws Exception {
        BrowserActivity activity = launch(true);
        JsBridge bridge = (JsBridge) shadowOf(inner(activity)).getJavascriptInterface("android");
        // The given ".txt" name is saved as chart.png, so the extension follows the data URL's
        // type; the media scanner must also receive the saved path.
        bridge.down(DATA_URL, "chart.txt");
        String path = savedPath(activity);
        assertTrue(path.endsWith("/chart.png"));
        assertArrayEquals(PNG, Files.readAllBytes(new File(path).toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void pageScriptDownloadNamesAndRefusals() throws Exception {
        BrowserActivity activity = launch(false);
        WebBridge bridge = (WebBridge) shadowOf(activity.nativeWebView).getJavascriptInterface("android");
        // An empty name becomes "file_" plus four characters plus the extension.
        bridge.down(DATA_URL, "");
        String path = savedPath(activity);
        assertTrue(new File(path).getName().matches("file_.{4}\\.png"));
        assertArrayEquals(PNG, Files.readAllBytes(new File(path).toPath()));
        // The toast after the "../" name is kept, so the name without an extension must give the
        // same message; neither the folder above nor the saved folder gains a file.
        bridge.down(DATA_URL, "../chart.png");
        String refused = ShadowToast.getTextOfLatestToast();
        assertFalse(new File(new File(path).getParentFile().getParentFile(), "chart.png").exists());
        bridge.down(DATA_URL, "chart");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(new File(path).getParentFile(), "chart").exists());
    }

    @Test
    public void imageLongPressInTheX5ViewSavesIntoPictures() throws Exception {
        BrowserActivity activity = launch(true);
        // Item 0 saves into Pictures; the URL has no extension, yet the file is written as
        // photo.png.
        longPress(inner(activity), WebView.HitTestResult.IMAGE_TYPE, base + "/img/photo");
        // The four device permissions' names are lost (""): asked for as they are
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.image_save), shadowOf(menu).getItems()[0]);
        // The toast count taken before the click lets the poll tell the save's toast from earlier
        // ones.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(menu).clickOnItem(0);
        await(() -> ShadowToast.shownToastCount() > toasts);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        assertEquals(activity.getString(R.string.saved_to, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void imageMenuSharesCopiesAndReportsFailure() throws Exception {
        BrowserActivity activity = launch(false);
        String url = base + "/img/photo";
        longPress(activity.nativeWebView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url);
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.image_share), shadowOf(menu).getItems()[1]);
        // Sharing starts a chooser, whose EXTRA_INTENT carries the ACTION_SEND intent with a
        // readable stream of the image bytes.
        shadowOf(menu).clickOnItem(1);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(PNG, activity.getContentResolver().openInputStream(stream).readAllBytes());

        longPress(activity.nativeWebView, WebView.HitTestResult.IMAGE_TYPE, url);
        menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.image_copy_link), shadowOf(menu).getItems()[2]);
        // Item 2 puts the URL itself on the clipboard.
        shadowOf(menu).clickOnItem(2);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        await(() -> clipboard.hasPrimaryClip());
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "/img-missing" does not start with the "/img/" context, so the server answers 404 and
        // saving reports download_failed.
        longPress(activity.nativeWebView, WebView.HitTestResult.IMAGE_TYPE, base + "/img-missing");
        int toasts = ShadowToast.shownToastCount();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageMenuOnlyForImagesAndWhenEnabled() {
        BrowserActivity activity = launch(true);
        WebView view = inner(activity);
        // A plain link long press shows no menu.
        longPress(view, WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/page");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppSettings.imageMenu = false;
        longPress(view, WebView.HitTestResult.IMAGE_TYPE, base + "/img/photo");
        // With imageMenu off, the listener still returns true (the press is consumed) and shows no
        // menu.
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storagePermissionAnswersOrAsks() {
        BrowserActivity activity = launch(true);
        // Returns true at first, before the app-op mode is changed; once it is set to ignored, the
        // call returns false and shows the explaining dialog.
        assertTrue(activity.requestStoragePermission());
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(activity.requestStoragePermission());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.storage_permission), shadowOf(ask).getMessage().toString());
        // The negative button only dismisses the dialog and starts nothing; asking again and
        // pressing the positive button starts an activity.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.requestStoragePermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Before Android 11 the app asks for the storage permission itself: OK only
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static shared by later tests, so it is put back in the finally block
        // whatever the asserts do.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            assertFalse(activity.requestStoragePermission());
            AlertDialog older = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(View.GONE, older.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            older.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertArrayEquals(BrowserActivity.DECODED_VALUES, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
