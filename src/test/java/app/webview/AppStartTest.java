/*
 * Launches the manifest's launcher activity as BrowserActivity with the notice turned off. It
 * checks that the home URL, with a query appended, loads in the X5 view by default and in the
 * system WebView when useX5 is false. useX5 is static, so the @After method sets it back to true
 * after each test.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void restore() {
        AppSettings.useX5 = true;
    }

    private BrowserActivity launch() {
        AppSettings.noticeEnabled = false;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.webview");
        // The intent is given the component resolved from the launcher entry, as a real launch
        // would do.
        Intent intent = new Intent(launcher).setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.getComponentName());
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startsOnTheX5ViewAndLoadsHome() {
        BrowserActivity activity = launch();
        assertTrue(activity.webContainer instanceof app.webview.widget.CustomWebView);
        WebView inner = (WebView) activity.x5WebView.getView();
        // The check uses startsWith because the loaded URL is homeUrl with a query parameter
        // appended after "?".
        assertTrue(shadowOf(inner).getLastLoadedUrl().startsWith("https://www.example.com/?"));
    }

    @Test
    public void startsOnTheSystemViewWhenX5IsOff() {
        AppSettings.useX5 = false;
        BrowserActivity activity = launch();
        assertEquals(activity.nativeWebView, activity.webContainer);
        assertTrue(shadowOf(activity.nativeWebView).getLastLoadedUrl().startsWith("https://www.example.com/?"));
    }
}
