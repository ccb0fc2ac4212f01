package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import config.AppSettings;
import licence.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    private HttpServer licenceServer;

    @Before
    public void startLicenceServer() throws Exception {
        licenceServer = LicenceServer.start(0);
        AppSettings.noticeEnabled = true;
        AppSettings.noticeUrl = "http://localhost:" + licenceServer.getAddress().getPort() + "/check";
    }

    @After
    public void stop() {
        licenceServer.stop(0);
        AppSettings.noticeEnabled = false;
        AppSettings.noticeUrl = "";
    }

    private BrowserActivity start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aCodeTheServerRefusesKeepsTheAppBehindTheCodeDialog() throws Exception {
        BrowserActivity activity = start();
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(codeDialog.isShowing());
        assertFalse(shadowOf(codeDialog).isCancelable());
        LinearLayout fields = (LinearLayout) shadowOf(codeDialog).getView();
        assertEquals(app.AppUtils.getDeviceId(activity), ((EditText) fields.getChildAt(2)).getText().toString());
        ((EditText) fields.getChildAt(4)).setText("ANY-CODE-123");

        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(activity.getString(R.string.code_refused), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(codeDialog, again);
        assertTrue(again.isShowing());
        assertNull(activity.getPreferences(0).getString("activation", null));
    }

    @Test
    public void withTheGateOffTheAppGoesStraightToItsHomePage() {
        AppSettings.noticeEnabled = false;
        BrowserActivity activity = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebView inner = (WebView) activity.x5WebView.getView();
        assertTrue(shadowOf(inner).getLastLoadedUrl().startsWith(AppSettings.homeUrl));
    }

}
