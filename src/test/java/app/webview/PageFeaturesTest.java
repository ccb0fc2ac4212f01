/*
 * Exercises the chrome client that BrowserActivity installs, most tests running once on the X5
 * view and once on the system WebView by looping over BOTH. open sets the static AppSettings.useX5
 * before building the activity, so the flag must be set first for the right view and client to be
 * picked up; restore puts the static flags back afterwards because they outlive a test. Menus and
 * dialogs are driven through ShadowDialog.getLatestDialog, so each step acts on whatever dialog
 * the previous call just showed. Answers to the page are captured by list-backed callbacks that
 * the assertions read.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppUtils;
import app.browser.JsBridge;
import app.browser.WebBridge;
import async.AsyncResult;
import config.AppSettings;
import dialog.PermissionDialog;

/** What a page does in the browser, on the X5 view and on the system one. */
@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {

    /**
     * Iterated by the tests that must behave the same on both views: true builds with the X5 view,
     * false with the system one.
     */
    private static final boolean[] BOTH = {true, false};
    private BrowserActivity activity;
    private WebView view;
    private WebChromeClient client;

    @After
    public void restore() {
        // These statics are read when an activity is built, so a value left by one test would
        // change the next test's activity.
        AppSettings.useX5 = true;
        AppSettings.popup = false;
        MainApplication.videoPortrait = false;
        MainApplication.videoFullscreen = false;
        // The activity registers itself with the default EventBus; without unregistering, a
        // finished activity would keep getting events in later tests.
        EventBus.getDefault().unregister(activity);
    }

    /** Starts the browser on one web view; the page talks to the chrome client the app installed. */
    private void open(boolean x5) {
        // In the loops a test opens a second activity, so the previous one is unregistered first
        // to avoid two subscribers at once.
        if (activity != null) {
            EventBus.getDefault().unregister(activity);
        }
        AppSettings.useX5 = x5;
        AppSettings.noticeEnabled = false;
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Runs the work setup posted to the main looper, so views and clients are in place before
        // the test reads them.
        idle();
        // For X5 the wrapper's getView gives the android WebView whose shadow holds the client;
        // the system view is used as is.
        view = x5 ? (WebView) activity.x5WebView.getView() : activity.nativeWebView;
        // The client is taken from the shadow, so the tests call the very client the activity set
        // on the view.
        client = shadowOf(view).getWebChromeClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View webView(boolean x5) {
        return x5 ? activity.x5WebView : activity.nativeWebView;
    }

    /**
     * Picks entry which of the latest PermissionDialog, passing it as both position and id; the
     * item view and parent are not used by these calls.
     */
    private void pickMenuEntry(int which) {
        ((PermissionDialog) ShadowDialog.getLatestDialog()).onItemClick(null, null, which, which);
    }

    /**
     * Takes the next activity started for a result and answers it, returning it so callers can
     * check its request code and intent.
     */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started;
    }

    @Test
    public void filesEntryAnswersThePageWithThePickedFile() {
        open(true);
        List<Uri[]> answers = new ArrayList<>();
        assertTrue(client.onShowFileChooser(view, answers::add, null));
        // The upload menu asks for four permissions whose names are lost (""), as they are
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Entry 2 starts a chooser with request code 10000, as the assertions below show.
        pickMenuEntry(2);
        Uri picked = Uri.parse("content://media/file/7");
        ShadowActivity.IntentForResult started = answer(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(10000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    @Test
    public void cameraEntryAnswersWithThePhotoFileOnBothViews() {
        for (boolean x5 : BOTH) {
            open(x5);
            List<Uri[]> answers = new ArrayList<>();
            client.onShowFileChooser(view, answers::add, null);
            pickMenuEntry(0);
            // The camera result carries no data, so the answer has to come from the activity's own
            // cameraUri and not from the returned intent.
            ShadowActivity.IntentForResult started = answer(Activity.RESULT_OK, null);
            assertEquals(11, started.requestCode);
            // The photo Uri's authority is the app's package, "app.webview".
            assertEquals("app.webview", activity.cameraUri.getAuthority());
            assertArrayEquals(new Uri[]{activity.cameraUri}, answers.get(0));
        }
    }

    @Test
    public void oldFileInputGetsThePickedUri() {
        open(true);
        List<Uri> answers = new ArrayList<>();
        ((com.tencent.smtt.sdk.WebChromeClient) activity.x5WebView.getWebChromeClient())
                .openFileChooser(answers::add, "image/*", "");
        // The older file input is answered through entry 1, which also uses request code 10000.
        pickMenuEntry(1);
        Uri picked = Uri.parse("content://media/images/3");
        assertEquals(10000, answer(Activity.RESULT_OK, new Intent().setData(picked)).requestCode);
        assertEquals(List.of(picked), answers);
    }

    @Test
    public void cancellingTheChooserOrTheMenuAnswersNullOnBothViews() {
        for (boolean x5 : BOTH) {
            open(x5);
            List<Uri[]> answers = new ArrayList<>();
            client.onShowFileChooser(view, answers::add, null);
            pickMenuEntry(2);
            // The first null comes from the chooser being cancelled with no data.
            answer(Activity.RESULT_CANCELED, null);
            client.onShowFileChooser(view, answers::add, null);
            // The second null comes from cancelling the menu itself; the dialog's cancel listener
            // runs through a posted message, so the looper is idled before checking.
            ShadowDialog.getLatestDialog().cancel();
            idle();
            // Arrays.asList is used because List.of does not accept null elements.
            assertEquals(Arrays.asList(null, null), answers);
        }
    }

    /** Presses the button of the latest CustomDialog that shows the given text. */
    private void press(int textId) {
        // Both dialog buttons are checked because which id carries which text differs between
        // dialogs; contentEquals compares against the CharSequence the TextView returns.
        String text = activity.getString(textId);
        for (int id : new int[]{R.id.confirmationOkButton, R.id.confirmationCancelButton}) {
            TextView button = ShadowDialog.getLatestDialog().findViewById(id);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        // Reaching here means neither button showed the text, so the dialog is not the expected
        // one.
        throw new AssertionError("no button " + text);
    }

    @Test
    public void alertIsConfirmedByOkAndConfirmCancelledByCancel() {
        for (boolean x5 : BOTH) {
            open(x5);
            List<Boolean> alert = new ArrayList<>();
            // The JsResult receiver records the result as a boolean, so confirming the alert must
            // add exactly true; the client returning true means it handled the alert.
            assertTrue(client.onJsAlert(view, "https://www.example.com/", "Saved", new JsResult(r -> alert.add(r.getResult()))));
            press(R.string.ok);
            assertEquals(List.of(true), alert);
            JsResult confirm = new JsResult(r -> { });
            assertTrue(client.onJsConfirm(view, "https://www.example.com/", "Delete?", confirm));
            press(R.string.cancel);
            // The shadow records cancel on the JsResult, and the confirm dialog must be dismissed
            // as well.
            assertTrue(shadowOf(confirm).wasCancelled());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void geolocationIsGrantedOnlyByTheAllowButton() {
        for (boolean x5 : BOTH) {
            open(x5);
            List<String> granted = new ArrayList<>();
            client.onGeolocationPermissionsShowPrompt("https://maps.example.com/",
                    (origin, allow, retain) -> granted.add(origin + " " + allow + " " + retain));
            // Nothing is granted until a button is pressed, so the prompt alone must not call
            // back.
            assertTrue(granted.isEmpty());
            // X5 puts the allow listener on the negative button, the system view on the positive.
            int allow = x5 ? R.id.confirmationCancelButton : R.id.confirmationOkButton;
            ShadowDialog.getLatestDialog().findViewById(allow).performClick();
            // The recorded string reads origin, allow, retain, so the allow button grants with
            // allow true and retain false.
            assertEquals(List.of("https://maps.example.com/ true false"), granted);
        }
    }

    @Test
    public void pagePermissionRequestsAreGrantedOnBothViews() {
        for (boolean x5 : BOTH) {
            open(x5);
            String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            List<String[]> grants = new ArrayList<>();
            // deny throws, so a denial fails the test instead of leaving grants empty.
            client.onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse("https://meet.example.com/"); }
                @Override public String[] getResources() { return asked; }
                @Override public void grant(String[] resources) { grants.add(resources); }
                @Override public void deny() { throw new AssertionError("denied"); }
            });
            // The grant is expected only after the looper runs, so idle comes before reading
            // grants.
            idle();
            // Everything the page asked for is granted, the same resources in the same order.
            assertArrayEquals(asked, grants.get(0));
        }
    }

    @Test
    public void runtimePermissionIsAskedForOnlyWhenMissing() {
        open(false);
        AsyncResult missing = new AsyncResult(17, client);
        AppUtils.requestPermissions(activity, missing, Manifest.permission.CAMERA);
        // With the permission missing the result is set to FALSE and a request is made with
        // request code 1 for that one permission.
        assertEquals(Boolean.FALSE, missing.value);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Granting at the application level makes the next check find the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AsyncResult held = new AsyncResult(18, client);
        AppUtils.requestPermissions(activity, held, Manifest.permission.CAMERA);
        assertEquals(Boolean.TRUE, held.value);
        // The last request is still the earlier one, which shows no new request was made once the
        // permission was held.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void fullScreenVideoCoversThePageAndTurnsAsTheBridgeSays() {
        for (boolean x5 : BOTH) {
            open(x5);
            View video = new View(activity);
            List<String> hidden = new ArrayList<>();
            client.onShowCustomView(video, () -> hidden.add("hidden"));
            // The video view is hung on the decor view, so it covers the whole window and not only
            // the web view's area.
            assertSame(activity.getWindow().getDecorView(), video.getParent());
            assertEquals(View.GONE, webView(x5).getVisibility());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            idle();
            // videoRotate is "landscape", so the flag is off and the countdown turns the screen.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            // "true" is what the bridges' hidden string gives (seen at run time).
            Object bridge = shadowOf(view).getJavascriptInterface("android");
            if (x5) {
                ((JsBridge) bridge).getSource("true");
            } else {
                ((WebBridge) bridge).getSource("true");
            }
            // Half a second lets the delayed rotation run, after which the bridge's answer has
            // turned the screen to portrait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

            client.onHideCustomView();
            // Hiding removes the video view from the decor view and calls the callback the page
            // passed in exactly once.
            assertNull(video.getParent());
            assertEquals(List.of("hidden"), hidden);
            assertEquals(View.VISIBLE, webView(x5).getVisibility());
            // Leaving fullscreen must both show the web view again and clear the fullscreen bit.
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Test
    public void jsBridgeKeepsTheFlagForOtherSourcesAndClearsItForFalse() {
        open(true);
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface("android");
        MainApplication.videoPortrait = true;
        // Any source other than "true" or "false" leaves the flag as it was.
        bridge.getSource("other");
        assertTrue(MainApplication.videoPortrait);
        // "false" clears the flag, so a later video is not forced to portrait.
        bridge.getSource("false");
        assertFalse(MainApplication.videoPortrait);
    }

    @Test
    public void videoPopupIsDismissedByItsCountdownAndLoadingViewIsMadeOnce() {
        // With popup on, showing a custom view also opens menuPopup.
        AppSettings.popup = true;
        for (boolean x5 : BOTH) {
            open(x5);
            client.onShowCustomView(new View(activity), () -> { });
            assertTrue(activity.menuPopup.isShowing());
            // Three seconds of looper time lets the popup's countdown run out and dismiss it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(activity.menuPopup.isShowing());

            View loading = client.getVideoLoadingProgressView();
            // Getting the same view twice shows it is made once and kept, not rebuilt on every
            // call.
            assertSame(loading, client.getVideoLoadingProgressView());
            // The loading view is a group whose second child is the text showing video_loading.
            assertEquals(activity.getString(R.string.video_loading), ((TextView) ((ViewGroup) loading).getChildAt(1)).getText().toString());
        }
    }
}
