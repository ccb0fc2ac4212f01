/*
 * Robolectric tests of BrowserActivity's browsing, many run once on the X5 view and once on the
 * system WebView. start() sets useX5, turns the notice off, builds the activity and runs the main
 * looper. page() returns the WebView whose shadow records loads, history, reloads and clients.
 * trapExit turns System.exit into an exception, so exit paths can be tested without ending the
 * test run.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandlerHook;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.AppUtils;
import app.ValueHolder;
import app.ui.CustomDialog;
import config.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * AppSettings fields live on from test to test in the same JVM, so every setting a test
     * changes is set back to its default here.
     */
    @After
    public void restore() {
        AppSettings.useX5 = true;
        AppSettings.homeUrl = "https://www.example.com/";
        AppSettings.allowedUrlList = "";
        AppSettings.allowedHosts = "";
        AppSettings.customScript = "";
        AppSettings.customScriptSystem = "";
        AppSettings.confirmExit = false;
        AppSettings.alternateLayout = false;
        AppSettings.statusBarColor = "";
        AppSettings.skipHomeLoad = false;
        EventBus.getDefault().unregister(EventBus.getDefault());
    }

    private static BrowserActivity start(boolean x5) {
        // An empty intent carries no link, so the home page loads.
        return start(x5, new Intent());
    }

    private static BrowserActivity start(boolean x5, Intent intent) {
        AppSettings.useX5 = x5;
        AppSettings.noticeEnabled = false;
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Running the looper executes what setup posted, including the first load.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // The system WebView that shows the page: X5 falls back to it here
    private static WebView page(BrowserActivity activity) {
        return activity.webContainer instanceof app.webview.widget.CustomWebView
                ? (WebView) activity.x5WebView.getView() : activity.nativeWebView;
    }

    private static void trapExit(Runnable action) {
        // The earlier manager is kept so finally can put it back and later code can exit normally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit, and the "exit" message lets the catch tell this
                // apart from other security failures.
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            action.run();
            // Reached only when the action returned without trying to exit, which fails the test.
            throw new AssertionError("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void homePageIsOneOfTheEntriesWithTheDeviceParameter() {
        // Either entry may be chosen. The first already has a query, so the parameter follows "&";
        // the second gets "?".
        AppSettings.homeUrl = "https://one.example/a?lang=en,https://two.example/";
        BrowserActivity activity = start(true);
        String url = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://one.example/a?lang=en&") || url.startsWith("https://two.example/?"));
        // currentUrl must match the URL actually loaded, parameter included.
        assertEquals(url, activity.currentUrl);
        assertEquals(View.VISIBLE, activity.toolbarLayout.getVisibility());
    }

    @Test
    public void aLinkTheAppIsOpenedWithLoadsInsteadOfHome() {
        BrowserActivity activity = start(false, new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/page")));
        // A URI from an ACTION_VIEW intent loads unchanged, both at creation and through
        // onNewIntent.
        assertEquals("https://link.example/page", shadowOf(page(activity)).getLastLoadedUrl());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/next")));
        assertEquals("https://link.example/next", shadowOf(page(activity)).getLastLoadedUrl());
    }

    @Test
    public void progressRunsTo95ThenTo100AndTheBarHides() {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = start(x5);
            // A timer drives the bar: after one second it reads 95 without any reported progress.
            // A reported 70 hides the bar at once, and one more second still brings the value to
            // 100.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(95, activity.progressBar.getProgress());
            shadowOf(page(activity)).getWebChromeClient().onProgressChanged(page(activity), 70);
            assertEquals(View.GONE, activity.progressBar.getVisibility());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(100, activity.progressBar.getProgress());
        }
    }

    @Test
    public void toolbarMovesInHistoryReloadsAndLoadsTheCurrentUrl() {
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = start(x5);
            WebView page = page(activity);
            activity.updateNavButtons();
            // An image alpha of 120 marks back as dimmed while the page has no history; it turns
            // 255 once two entries exist.
            assertEquals(120, activity.backButton.getImageAlpha());
            shadowOf(page).pushEntryToHistory("https://www.example.com/first");
            shadowOf(page).pushEntryToHistory("https://www.example.com/second");
            activity.updateNavButtons();
            assertEquals(255, activity.backButton.getImageAlpha());
            activity.backButton.performClick();
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            activity.forwardButton.performClick();
            assertEquals(1, shadowOf(page).getGoForwardInvocations());
            // The go button reloads the page, and the menu button loads currentUrl again.
            activity.goButton.performClick();
            assertEquals(1, shadowOf(page).getReloadInvocations());
            activity.loadUrl("https://www.example.com/third");
            activity.menuButton.performClick();
            assertEquals(activity.currentUrl, shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void homeButtonExitsOnASecondPressWithinTwoSeconds() {
        BrowserActivity activity = start(true);
        // Pushing the last press far into the past makes this press count as the first, whatever
        // an earlier test left in the static field.
        BrowserActivity.lastBackPressTime = -10000;
        activity.homeButton.performClick();
        // The first press only shows this string as a toast; the second, within two seconds,
        // reaches System.exit, which trapExit catches.
        assertEquals(activity.getString(2131492930), ShadowToast.getTextOfLatestToast());
        trapExit(() -> activity.homeButton.performClick());
        // Since the exit call threw, finishing must have started before exit was reached.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmExitAsksInTheDialogAndOkFinishes() {
        AppSettings.confirmExit = true;
        BrowserActivity activity = start(true);
        activity.homeButton.performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // With confirmExit on, the home button opens a CustomDialog instead of a toast, and its OK
        // button finishes the activity.
        assertEquals(activity.getString(2131492914), dialog.htmlMessage);
        dialog.findViewById(R.id.confirmationOkButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressBarLoadsWhatWasTypedAndShowsTheTitle() {
        BrowserActivity activity = start(false);
        activity.urlInput.setText("https://typed.example/");
        // Enter in the address bar loads the typed text as it is.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.example/", shadowOf(page(activity)).getLastLoadedUrl());

        // Focus clears the bar for typing, and a received title later replaces its text.
        activity.urlInput.getOnFocusChangeListener().onFocusChange(activity.urlInput, true);
        assertEquals("", activity.urlInput.getText().toString());

        shadowOf(page(activity)).getWebChromeClient().onReceivedTitle(page(activity), "A long page title here");
        assertEquals("A long page title here", activity.urlInput.getText().toString());
    }

    @Test
    public void backKeyGoesBackOrAsksToExitAndAfterAVideoGoesBack() {
        BrowserActivity activity = start(false);
        // With no history, back shows the exit toast; once two entries exist it calls goBack
        // instead.
        BrowserActivity.lastBackPressTime = -10000;
        activity.onBackPressed();
        assertEquals(activity.getString(2131492930), ShadowToast.getTextOfLatestToast());
        shadowOf(page(activity)).pushEntryToHistory("https://www.example.com/first");
        shadowOf(page(activity)).pushEntryToHistory("https://www.example.com/second");
        activity.onBackPressed();
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());

        // After a full-screen video the back key goes back in history, clears videoFullscreen and
        // reports the key as handled.
        MainApplication.videoFullscreen = true;
        shadowOf(page(activity)).pushEntryToHistory("https://www.example.com/second");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(page(activity)).getGoBackInvocations());
        assertFalse(MainApplication.videoFullscreen);
    }

    @Test
    public void linksStayInTheAppOnlyWhenTheyMatchTheListAndSslErrorsCancel() {
        AppSettings.allowedUrlList = "example.com,example.org";
        BrowserActivity x5 = start(true);
        com.tencent.smtt.sdk.WebViewClient x5Client = x5.x5WebView.getWebViewClient();
        // false means the X5 view loads the link itself, and the check ignores case; true sends a
        // link outside the list out of the app.
        assertFalse(x5Client.shouldOverrideUrlLoading(x5.x5WebView, "https://www.EXAMPLE.org/page"));
        assertTrue(x5Client.shouldOverrideUrlLoading(x5.x5WebView, "https://elsewhere.net/page"));
        boolean[] cancelled = {false};
        // The SSL error handler records a cancel, and the test expects it, so the page does not go
        // on.
        x5Client.onReceivedSslError(x5.x5WebView, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
            @Override
            public void proceed() {
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // The system WebView is checked against allowedHosts rather than allowedUrlList.
        AppSettings.allowedHosts = "example.com";
        BrowserActivity system = start(false);
        WebView page = page(system);
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/x"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.net/x"));
        // Shadow.newInstanceOf builds the handler without its real constructor, and its shadow
        // records whether cancel was called.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, null);
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());
    }

    // Keeps every script a page is given, where the plain shadow keeps only the last
    @Implements(WebView.class)
    public static class ScriptsShadow extends ShadowWebView {
        /**
         * The list is static so one list covers both activities in the test; nothing clears it, so
         * a test must look for its own scripts.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // The super call keeps the plain shadow's recording as well.
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    @Config(shadows = ScriptsShadow.class)
    public void finishedPageRunsTheConfiguredScriptAndUpdatesTheButtons() {
        AppSettings.customScript = "window.x5 = 1;";
        AppSettings.customScriptSystem = "window.system = 1;";
        BrowserActivity x5 = start(true);
        shadowOf(page(x5)).pushEntryToHistory("https://www.example.com/first");
        shadowOf(page(x5)).pushEntryToHistory("https://www.example.com/second");
        // onPageFinished runs customScript on the X5 page and refreshes the buttons, so back turns
        // 255 with two history entries. The system page with no history runs customScriptSystem
        // and stays at 120.
        x5.x5WebView.getWebViewClient().onPageFinished(x5.x5WebView, "https://www.example.com/second");
        assertTrue(ScriptsShadow.scripts.contains("window.x5 = 1;"));
        assertEquals(255, x5.backButton.getImageAlpha());
        BrowserActivity system = start(false);
        shadowOf(page(system)).getWebViewClient().onPageFinished(page(system), "https://www.example.com/");
        assertTrue(ScriptsShadow.scripts.contains("window.system = 1;"));
        assertEquals(120, system.backButton.getImageAlpha());
    }

    @Test
    public void statusBarTakesTheConfiguredColourAndIconsFollowItsLuminance() {
        AppSettings.statusBarColor = "#FFFFFF";
        BrowserActivity activity = start(true);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        // White is light, so the light-status-bar flag is set for dark icons. rgb(30, 60, 90) is
        // dark and clears the flag; rgb(200, 200, 120) is light and sets it again.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
        AppUtils.applyStatusBarColor(activity, Color.rgb(30, 60, 90));
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
        AppUtils.applyStatusBarColor(activity, Color.rgb(200, 200, 120));
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void orientationPopupButtonsTurnTheScreen() {
        BrowserActivity activity = start(true);
        View popup = activity.menuPopup.getContentView();
        // The two popup buttons request the platform's landscape (0) and portrait (1)
        // orientations.
        popup.findViewById(2131230899).performClick();
        assertEquals(0, activity.getRequestedOrientation());
        popup.findViewById(2131230900).performClick();
        assertEquals(1, activity.getRequestedOrientation());
    }

    private static PtrHandler refreshHandler(PtrClassicFrameLayout layout) throws Exception {
        // PtrFrameLayout offers no getter for its handler, so the test reads the mPtrHandler field
        // by reflection.
        java.lang.reflect.Field field = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        return (PtrHandler) field.get(layout);
    }

    @Test
    public void pullToRefreshStartsAtTheTopReloadsAndCompletesASecondLater() throws Exception {
        AppSettings.alternateLayout = true;
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = start(x5);
            // X5 and the system view each have their own pull-to-refresh layout, and with
            // alternateLayout on it must be visible.
            PtrClassicFrameLayout layout = (PtrClassicFrameLayout) activity.findViewById(x5 ? 2131230867 : 2131230868);
            assertEquals(View.VISIBLE, layout.getVisibility());
            PtrHandler handler = refreshHandler(layout);
            // true here lets a pull begin while the page is at its top.
            assertTrue(handler.checkCanDoRefresh(layout, layout.getContentView(), null));
            boolean[] completed = {false};
            // The test treats the hook's reset() as the sign that the refresh has completed.
            layout.setRefreshCompleteHook(new PtrUIHandlerHook() {
                @Override
                public void run() {
                }

                @Override
                public void reset() {
                    completed[0] = true;
                }
            });
            handler.onRefreshBegin(layout);
            assertEquals(1, shadowOf(page(activity)).getReloadInvocations());
            // Nothing completes by 900 ms; the last 100 ms reaches the one-second delay after
            // onRefreshBegin.
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            assertFalse(completed[0]);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(completed[0]);
        }
    }

    @Test
    public void pullToRefreshBeforeAnyPageHasAUrlReloads() throws Exception {
        AppSettings.alternateLayout = true;
        // With skipHomeLoad the page has no URL yet, and a refresh still calls reload.
        AppSettings.skipHomeLoad = true;
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = start(x5);
            PtrClassicFrameLayout layout = (PtrClassicFrameLayout) activity.findViewById(x5 ? 2131230867 : 2131230868);
            refreshHandler(layout).onRefreshBegin(layout);
            assertEquals(1, shadowOf(page(activity)).getReloadInvocations());
        }
    }

    @Test
    public void anIntentLinkStartsNoComponentThePageNames() {
        BrowserActivity activity = start(true);
        // The intent URI names a component, but the started intent has none, so the component is
        // dropped before the activity is started.
        BrowserActivity.startIntentUrl(activity, "intent://open#Intent;scheme=https;component=app.webview/.WebPageActivity;end");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
    }

    @Test
    public void aScannedTextArrivingOnTheBusLoadsUntilTheBrowserIsDestroyed() {
        AppSettings.noticeEnabled = false;
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        BrowserActivity activity = controller.get();
        // The holder built with 33221 carries the scanned text in label. Posting it on the default
        // bus makes the registered activity load that text.
        ValueHolder scanned = new ValueHolder(33221);
        scanned.label = "https://scanned.example/";
        EventBus.getDefault().post(scanned);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://scanned.example/", shadowOf(page(activity)).getLastLoadedUrl());
        // destroy must unregister the activity from the bus, or later posts would still reach a
        // destroyed activity.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
