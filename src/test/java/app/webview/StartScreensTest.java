/*
 * Checks what BrowserActivity does at launch, each path chosen by static AppSettings flags that a
 * test sets before start builds the activity. setUp and restore bracket every test so flags set in
 * one do not leak into the next. start runs the activity's setup and then idles the main looper so
 * work posted during startup has already run. The splash, agreement, startup notice, update check
 * and permission paths are observed through the X5 view's last loaded URL, view visibility,
 * toasts, started intents and permission requests recorded by the shadows.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.UpdateChecker;
import app.browser.GeolocationClickListener;
import app.ui.ToggleClickListener;
import config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() {
        AppSettings.noticeEnabled = false;
        AppSettings.skipHomeLoad = true;
    }

    @After
    public void restore() {
        // These statics are read at startup, so each must be back at its value before the next
        // activity is built.
        AppSettings.skipHomeLoad = false;
        AppSettings.splashLocked = false;
        AppSettings.showStartupDialog = false;
        AppSettings.startupUrl = "";
        AppSettings.startupCancelable = true;
        AppSettings.checkUpdate = false;
        AppSettings.updateUrl = "";
        AppSettings.analyticsKey = "";
        AppSettings.requestPermissions = false;
        // Four comma-separated booleans; "false,false,false,false" asks for none.
        AppSettings.permissionList = "false,false,false,false";
    }

    private static BrowserActivity start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Idling the looper after setup runs the posted startup work, such as the first splash
        // tick.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loaded(BrowserActivity activity) {
        // The X5 wrapper's getView gives the WebView whose shadow records loads; null means
        // nothing was loaded yet.
        return shadowOf((WebView) activity.x5WebView.getView()).getLastLoadedUrl();
    }

    @Test
    public void splashCountsDownTheSecondsThenLoadsHome() {
        BrowserActivity activity = start();
        assertEquals(View.VISIBLE, activity.skipText.getVisibility());
        // The countdown is shown as the plain number of seconds, so it can be parsed back as an
        // int.
        int seconds = Integer.parseInt(activity.skipText.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second of looper time lowers the shown count by one while the home page is still not
        // loaded.
        assertEquals(seconds - 1, Integer.parseInt(activity.skipText.getText().toString()));
        assertNull(loaded(activity));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three more seconds end the splash: the home URL is loaded and navContainer is hidden.
        assertTrue(loaded(activity).startsWith(AppSettings.homeUrl));
        assertEquals(View.GONE, activity.navContainer.getVisibility());
    }

    @Test
    public void aTapOnTheSplashSkipsItUnlessTheLockHoldsIt() {
        BrowserActivity activity = start();
        // The lock is set after start, so it holds only for the taps below.
        AppSettings.splashLocked = true;
        // With the lock on, this listener's click loads nothing.
        new ToggleClickListener(activity, false, 0).onClick(null);
        assertNull(loaded(activity));
        // Clicking this view still hides the splash and loads home while the lock is set.
        activity.findViewById(2131230871).performClick();
        assertEquals(View.GONE, activity.splashFrame.getVisibility());
        assertTrue(loaded(activity).startsWith(AppSettings.homeUrl));
    }

    @Test
    public void agreementButtonsShowTheMessageOpenAndCloseTheOverlayAndAccept() {
        BrowserActivity activity = start();
        activity.findViewById(2131230898).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(2131492904), ShadowToast.getTextOfLatestToast());

        activity.findViewById(2131230873).performClick();
        // Clicking this view shows adFrame, whose web view gets its own load.
        assertEquals(View.VISIBLE, activity.adFrame.getVisibility());
        assertEquals("", shadowOf(activity.systemWebView).getLastLoadedUrl());
        // This view's click hides the overlay again without loading home.
        activity.findViewById(2131230853).performClick();
        assertEquals(View.GONE, activity.adFrame.getVisibility());

        activity.findViewById(2131230897).performClick();
        // Accepting hides the splash and loads the home page.
        assertEquals(View.GONE, activity.splashFrame.getVisibility());
        assertTrue(AppSettings.values.containsKey(""));
        assertTrue(loaded(activity).startsWith(AppSettings.homeUrl));
    }

    @Test
    public void startupNoticeOpensItsLinkAndItsOtherButtonExits() {
        AppSettings.showStartupDialog = true;
        AppSettings.startupUrl = "https://www.example.com/notice";
        // A non-cancelable notice can only be left through its buttons, which the next assertion
        // checks.
        AppSettings.startupCancelable = false;
        BrowserActivity activity = start();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the notice URL in another app through an ACTION_VIEW intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(AppSettings.startupUrl, opened.getDataString());

        SecurityManager before = System.getSecurityManager();
        // The replacement manager turns System.exit into a SecurityException carrying the status,
        // so the test can observe the exit without the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the exit button did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The earlier manager is put back even when the assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void updateCheckAsksForItsPermissionAndReadsTheServedVersionFileOnceADay() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port on the loopback address, so the test never
        // collides with a busy port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version.xml", exchange -> {
            // The served version file announces version 2, not forced, with a description and a
            // download link.
            byte[] body = "<?xml version=\"1.0\"?><app><version>2</version><force>false</force><description>New</description><url>https://www.example.com/app.apk</url></app>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The counter and latch are updated after the reply is written, so a released latch
            // means a full reply went out.
            requests.incrementAndGet();
            asked.countDown();
        });
        server.start();
        try {
            AppSettings.checkUpdate = true;
            AppSettings.updateUrl = "http://localhost:" + server.getAddress().getPort() + "/version.xml";
            // Startup with checkUpdate on asks for two permissions with request code 1.
            PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
            assertEquals(1, request.requestCode);
            assertEquals(2, request.requestedPermissions.length);
            // The check runs off the main thread, so the test waits up to ten seconds for the
            // server to be hit.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // The pause gives the reply time to be read before the looper is idled.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // No alert dialog is shown for this served file.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            start();
            Thread.sleep(500);
            // A second start does not hit the server again, so the count stays at one.
            assertEquals(1, requests.get());
        } finally {
            // stop(0) closes the server at once, even after a failed assertion.
            server.stop(0);
        }
    }

    @Test
    public void updateLinkOpensInAViewer() {
        BrowserActivity activity = start();
        UpdateChecker checker = new UpdateChecker(true, activity, "");
        // A positive click on this listener, built with the checker and the link, opens the link
        // in another app.
        new GeolocationClickListener(checker, "https://www.example.com/app.apk", 1).onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.example.com/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void analyticsStartWithTheKeyAndPermissionsAreAskedWithRequestCodeOne() {
        // With no active network the startup code sees the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppSettings.analyticsKey = "5f0c0c0c0c0c0c0c0c0c0c0c";
        AppSettings.requestPermissions = true;
        AppSettings.permissionList = "true,false,true,false";
        BrowserActivity activity = start();
        // UMConfigure keeps the key it was started with, so the test reads it back from sAppkey.
        assertEquals(AppSettings.analyticsKey, UMConfigure.sAppkey);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // With this list three permissions are asked for, again with request code 1.
        assertEquals(3, request.requestedPermissions.length);
        // All results 0, which is PERMISSION_GRANTED, set permissionGranted.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(activity.permissionGranted);
        // A single -1, which is PERMISSION_DENIED, is enough to clear it again.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1, 0, 0});
        assertFalse(activity.permissionGranted);
    }
}
