/*
 * Checks the two page activities, FileChooserActivity and WebPageActivity, under Robolectric by
 * reading back what their web views loaded and how their callbacks answered. In the chooser tests
 * the chrome client gets a list-backed callback, the activity starts a chooser intent for a
 * result, and the shadow's receiveResult feeds an answer back, so data goes from client to started
 * intent to result and into the list. The video test skips the page and calls the script bridge
 * directly, then reads the window flags and requested orientation. bundledPage is shared by both
 * and fails unless the loaded URL points into the assets.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui.ScriptBridge;

/** The two activities that show a bundled page. */
@RunWith(RobolectricTestRunner.class)
public class PageActivitiesTest {

    /** The bundled page the activity's web view was asked to load; it must be in the assets. */
    private static String bundledPage(Activity activity, WebView view) throws Exception {
        // The shadow records the URL that the most recent loadUrl call received, so this reads the
        // page the activity chose during setup.
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void fileChooserPageGetsThePickedFileOnce() throws Exception {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        WebView view = (WebView) activity.webView.getView();
        // A page without a file input would never reach the chooser, so the callbacks tested below
        // would be unreachable from it.
        assertTrue(bundledPage(activity, view).contains("type=\"file\""));

        List<Uri[]> answers = new ArrayList<>();
        // answers::add stands in for the web view's ValueCallback, and true tells the web view the
        // client took over the chooser.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Uri picked = Uri.parse("content://media/file/9");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The same result is delivered a second time on purpose: answers staying at one entry
        // shows the activity answers a callback once and drops it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // The older chooser gets its one Uri
        List<Uri> older = new ArrayList<>();
        // The older entry point passes a single-Uri callback with an accept type and capture
        // string; here it must start a new chooser and answer with one Uri, not an array.
        activity.webView.getWebChromeClient().openFileChooser(older::add, "*/*", "");
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of(picked), older);
    }

    @Test
    public void aCancelledChooserAnswersNullSoThePageCanAskAgain() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        WebView view = (WebView) activity.webView.getView();
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel with no data must still answer, with null, or the web view would not offer the
        // chooser again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // Clearing the stored callback keeps a late result from answering an old request.
        assertNull(activity.filePathCallback);
    }

    @Test
    public void videoPageTurnsTheScreenAndClosesThroughItsBridge() throws Exception {
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class).setup().get();
        WebView view = (WebView) activity.webView.getView();
        String page = bundledPage(activity, view);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // "Android" is the name the activity gives the bridge (seen at run time).
        ScriptBridge bridge = (ScriptBridge) shadowOf(view).getJavascriptInterface("Android");
        // The page is expected to call both bridge methods, so the bridge calls below match what
        // its script does.
        assertTrue(page.contains("Android.fullscreen(on)") && page.contains("Android.close()"));

        bridge.fullscreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Masking with FLAG_FULLSCREEN tests that one bit, whatever other window flags are set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        bridge.fullscreen(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Turning fullscreen off must both release the orientation and clear the flag, or the
        // activity stays landscape after the video.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bridge.close();
        // close ends the activity, seen through isFinishing rather than a destroyed state.
        assertTrue(activity.isFinishing());
    }
}
