package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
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

    public NavButtonListener(BrowserActivity browserActivity, int i) {
        this.actionId = i;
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
            return encoded;
        }
    }

    public static void sink(String key, String value) {
    }

    @Override
    public final void onClick(View v) {
        boolean cam;
        BrowserActivity host2 = this.host;
        switch (actionId) {
            case 0:
                host2.adFrame.setVisibility(8);
                empty();
                return;
            case 1:
                host2.leftButton.setEnabled(true);
                host2.centerButton.setEnabled(false);
                WorkerHelper.reset();
                host2.footerView.setVisibility(8);
                empty();
                return;
            case 2:
                host2.leftButton.setEnabled(true);
                host2.centerButton.setEnabled(false);
                WorkerHelper.reset();
                empty();
                return;
            case 3:
                host2.setRequestedOrientation(0);
                empty();
                return;
            case 4:
                if (host2.webContainer instanceof PullRefreshable) {
                    if (host2.webContainer != null && host2.x5WebView.canGoBack()) {
                        host2.x5WebView.goBack();
                    }
                } else if (host2.webContainer != null && host2.nativeWebView.canGoBack()) {
                    host2.nativeWebView.goBack();
                }
                empty();
                return;
            case 5:
                if (host2.webContainer instanceof PullRefreshable) {
                    if (host2.webContainer != null && host2.x5WebView.canGoForward()) {
                        host2.x5WebView.goForward();
                    }
                } else if (host2.webContainer != null && host2.nativeWebView.canGoForward()) {
                    host2.nativeWebView.goForward();
                }
                empty();
                return;
            case 6:
                host2.setRequestedOrientation(1);
                empty();
                return;
            case 7:
                if (host2.webContainer instanceof PullRefreshable) {
                    host2.x5WebView.reload();
                } else {
                    host2.nativeWebView.reload();
                }
                empty();
                return;
            case 8:
                if (host2.webContainer != null) {
                    host2.loadUrl(host2.currentUrl);
                }
                empty();
                return;
            case 9:
                BrowserActivity browserActivity = host2;
                browserActivity.confirmExit();
                empty();
                return;
            case 10:
                empty();
                String[] strArr = {DecodeUtils.decodeBase64Text(decodeLabel(""))};
                if (Build.VERSION.SDK_INT >= 23 && !AppUtils.hasPermissions(host2, strArr)) {
                    if (host2 != null) {
                        if (!AppUtils.hasPermissions(host2, strArr)) {
                            host2.requestPermissions(strArr, 1);
                        }
                    }
                }
                // Probe the camera before opening the activity
                Camera camera = null;
                cam = true;
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    cam = false;
                }
                if (cam && camera != null) {
                    camera.release();
                }
                if (cam) {
                    host2.startActivity(new Intent(host2, FlashlightActivity.class));
                } else {
                    Toast.makeText(host2, host2.getString(2131492908), 0).show();
                }
                empty();
                return;
            case 11:
                MediaUtils.showMessage(host2, host2.getString(2131492904));
                empty();
                return;
            case 12:
                BrowserActivity browserActivity5 = host2;
                browserActivity5.splashFrame.setVisibility(8);
                Hashtable settings = AppSettings.values;
                empty();
                String key = DecodeUtils.decodeBase64Text(decodeLabel(""));
                empty();
                empty();
                sink("", "");
                String value = decodeLabel("");
                settings.put(key, value);
                empty();
                SharedPreferences.Editor editor = host2.getSharedPreferences(DecodeUtils.decodeBase64Text(decodeLabel("")), 0).edit();
                editor.putString(key, value);
                editor.commit();
                host2.loadHomeUrl();
                host2.initAnalytics();
                empty();
                return;
            case 13:
                BrowserActivity browserActivity6 = host2;
                browserActivity6.adFrame.setVisibility(0);
                BrowserActivity browserActivity7 = host2;
                WebView webView = browserActivity7.systemWebView;
                empty();
                empty();
                sink("", "");
                webView.loadUrl(DecodeUtils.decodeBase64Text(decodeLabel("")));
                empty();
                return;
            default:
                BrowserActivity browserActivity8 = host2;
                browserActivity8.adFrame.setVisibility(0);
                BrowserActivity browserActivity9 = host2;
                WebView webView2 = browserActivity9.systemWebView;
                empty();
                empty();
                sink("", "");
                webView2.loadUrl(DecodeUtils.decodeBase64Text(decodeLabel("")));
                empty();
                return;
        }
    }
}
