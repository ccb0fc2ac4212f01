/*
 * Handles taps on BrowserActivity's views, with the actionId given at construction choosing one
 * action per listener. Actions work directly on the activity's shared views: they hide or show the
 * ad, footer and splash frames, toggle the left and center buttons, switch orientation, navigate
 * back or forward, reload, load URLs, and ask to exit. Navigation uses x5WebView when webContainer
 * is a PullRefreshable and nativeWebView otherwise. Action 10 checks a permission and probes the
 * camera before opening FlashlightActivity. Action 12 saves a setting in memory and in shared
 * preferences before loading the home page.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;


import config.AppSettings;
import app.AppUtils;
import app.MediaUtils;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import scanner.activity.FlashlightActivity;
import app.web.browser.widget.PullRefreshable;
import worker.WorkerHelper;

import java.util.Hashtable;

public final class NavButtonListener implements View.OnClickListener {
    public final BrowserActivity host;
    public final int actionId;

    public NavButtonListener(BrowserActivity browserActivity, int actionId) {
        this.actionId = actionId;
        this.host = browserActivity;
        empty();
    }

    public static String empty() {
        return "";
    }

    // Decodes a Base64 label and unescapes the part after the separator
    public static String decodeLabel(String encoded) {
        try {
            String text = new String(Base64.decode(encoded, 0));
            empty();
            return text.split("")[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception e) {
            empty();
            // Any decoding failure hands back the argument unchanged instead of throwing.
            return encoded;
        }
    }

    public static void sink(String key, String value) {
    }

    @Override
    public final void onClick(View v) {
        boolean hasCamera;
        switch (actionId) {
            case 0:
                host.adFrame.setVisibility(View.GONE);
                empty();
                return;
            case 1:
                // Actions 1 and 2 both leave the left button usable and the center one disabled
                // and call WorkerHelper.reset; only action 1 also hides the footer.
                host.leftButton.setEnabled(true);
                host.centerButton.setEnabled(false);
                WorkerHelper.reset();
                host.footerView.setVisibility(View.GONE);
                empty();
                return;
            case 2:
                host.leftButton.setEnabled(true);
                host.centerButton.setEnabled(false);
                WorkerHelper.reset();
                empty();
                return;
            case 3:
                host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                empty();
                return;
            case 4:
                // A null webContainer fails instanceof and then the null check in the else branch,
                // so nothing navigates; otherwise the web view matching the container type goes
                // back only if it has history.
                if (host.webContainer instanceof PullRefreshable) {
                    if (host.webContainer != null && host.x5WebView.canGoBack()) {
                        host.x5WebView.goBack();
                    }
                } else if (host.webContainer != null && host.nativeWebView.canGoBack()) {
                    host.nativeWebView.goBack();
                }
                empty();
                return;
            case 5:
                if (host.webContainer instanceof PullRefreshable) {
                    if (host.webContainer != null && host.x5WebView.canGoForward()) {
                        host.x5WebView.goForward();
                    }
                } else if (host.webContainer != null && host.nativeWebView.canGoForward()) {
                    host.nativeWebView.goForward();
                }
                empty();
                return;
            case 6:
                host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                empty();
                return;
            case 7:
                if (host.webContainer instanceof PullRefreshable) {
                    host.x5WebView.reload();
                } else {
                    host.nativeWebView.reload();
                }
                empty();
                return;
            case 8:
                // This reloads host.currentUrl through the activity's own loadUrl rather than the
                // web view's reload, and is skipped while webContainer is null.
                if (host.webContainer != null) {
                    host.loadUrl(host.currentUrl);
                }
                empty();
                return;
            case 9:
                host.confirmExit();
                empty();
                return;
            case 10:
                empty();
                String[] permissions = {DecodeUtils.decodeBase64Text(decodeLabel(""))};
                // Runtime permissions apply from API 23; requestPermissions only asks and returns
                // at once, so the camera probe below runs before the user answers.
                if (Build.VERSION.SDK_INT >= 23 && !AppUtils.hasPermissions(host, permissions)) {
                    if (host != null) {
                        if (!AppUtils.hasPermissions(host, permissions)) {
                            host.requestPermissions(permissions, 1);
                        }
                    }
                }
                // Probe the camera before opening the activity
                Camera camera = null;
                hasCamera = true;
                try {
                    // Camera.open throws when the camera is in use or access is refused, which
                    // marks it unavailable, and it returns null on devices without a back-facing
                    // camera.
                    camera = Camera.open();
                } catch (Exception e) {
                    hasCamera = false;
                }
                // The probe handle is released at once so the camera is free again before
                // FlashlightActivity starts.
                if (hasCamera && camera != null) {
                    camera.release();
                }
                if (hasCamera) {
                    host.startActivity(new Intent(host, FlashlightActivity.class));
                } else {
                    // Without a camera, a short toast with a string resource is shown and no
                    // activity starts.
                    Toast.makeText(host, host.getString(2131492908), Toast.LENGTH_SHORT).show();
                }
                empty();
                return;
            case 11:
                MediaUtils.showMessage(host, host.getString(2131492904));
                empty();
                return;
            case 12:
                // The splash frame is hidden first, then the decoded key and value go both into
                // AppSettings.values and into private preferences (mode 0 is MODE_PRIVATE).
                host.splashFrame.setVisibility(View.GONE);
                Hashtable settings = AppSettings.values;
                empty();
                String key = DecodeUtils.decodeBase64Text(decodeLabel(""));
                empty();
                empty();
                sink("", "");
                String value = decodeLabel("");
                settings.put(key, value);
                empty();
                SharedPreferences.Editor editor = host.getSharedPreferences(DecodeUtils.decodeBase64Text(decodeLabel("")), 0).edit();
                editor.putString(key, value);
                // commit writes synchronously and returns only after saving, so the value is
                // stored before the home URL loads and analytics start.
                editor.commit();
                host.loadHomeUrl();
                host.initAnalytics();
                empty();
                return;
            case 13:
                // Action 13 and every other unlisted id show the ad frame and load a decoded URL
                // into systemWebView; the two branches do the same steps.
                host.adFrame.setVisibility(View.VISIBLE);
                WebView webView = host.systemWebView;
                empty();
                empty();
                sink("", "");
                webView.loadUrl(DecodeUtils.decodeBase64Text(decodeLabel("")));
                empty();
                return;
            default:
                host.adFrame.setVisibility(View.VISIBLE);
                WebView webView2 = host.systemWebView;
                empty();
                empty();
                sink("", "");
                webView2.loadUrl(DecodeUtils.decodeBase64Text(decodeLabel("")));
                empty();
                return;
        }
    }
}
