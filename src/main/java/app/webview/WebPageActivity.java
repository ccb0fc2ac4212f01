package app.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.webview.widget.CustomWebView;

import app.ui.ScriptBridge;

/**
 * Page host that exposes a ScriptBridge to the page's script.
 */
public class WebPageActivity extends Activity {

    public CustomWebView webView;

    public WebPageActivity() {
        getPageToken();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        webView = (CustomWebView) findViewById(R.id.webview);

        getPageToken();
        // The inner call strips this class's delimiter, and DecodeUtils strips the outer layer. A
        // failed layer passes its input through.
        webView.loadUrl(DecodeUtils.decodeBase64Text(decodeBase64TextShort("xavHnMSRw7xixI9ZMmJFaThPNng1YkVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJaMWJHeHpZM0psWlc1V2FXUmxieTVvZEcxc3c3ckhsc1NEdzdydW40akVqUT09w7xixI/DvMWrxJE=")));

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        getPageToken();
        ignore("x5zDucSTw7xixI9Zc2VZeEkzRHVzZVd4SU5CYm1SeWIybGt3N3JIbHNTRHg1Ykhsc1NQw7xixI/DuseYxJM=",
                "x5zDucSTw7xixI9Zc2VZeEkzRHVzZVd4SU5CYm1SeWIybGt3N3JIbHNTRHg1Ykhsc1NQw7xixI/DuseYxJM=");
        // The decoded text is the name page script uses to reach the bridge, so changing it breaks
        // those calls.
        webView.addJavascriptInterface(new ScriptBridge(this), DecodeUtils.decodeBase64Text(decodeBase64TextShort("x5zDucSTw7xixI9Zc2VZeEkzRHVzZVd4SU5CYm1SeWIybGt3N3JIbHNTRHg1Ykhsc1NQw7xixI/DuseYxJM=")));
        getPageToken();
    }

    @Override
    public final void onDestroy() {
        // webView is still null if the activity is destroyed before onCreate assigns it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            // Inside the try, an exception from the framework call is only printed and the
            // activity keeps running.
            super.onConfigurationChanged(newConfig);
            
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        getPageToken();
    }

    public static String getPageToken() {
        return "ij9ji0wdf7si0";
    }

    // Intentionally empty.
    public static void ignore(String value, String other) {}

    // Base64-decodes the text, keeps the part after the delimiter and unescapes quotes and line breaks
    public static String decodeBase64TextShort(String encoded) {
        String decoded = encoded;
        try {
            decoded = new String(Base64.decode(encoded, 0));
            getPageToken();
            ignore("\u00fcb\u010f", "\u00fcb\u010f");
            // The part between the first and any second delimiter. Without one, the index throws
            // and the input is returned as it is.
            decoded = decoded.split("\u00fcb\u010f") [1];
        } catch (Exception e) {
            getPageToken();
            return encoded;
        }

        getPageToken();
        ignore("\\'", "\\'");
        getPageToken();
        decoded = decoded.replace("\\'", "'");
        getPageToken();
        ignore("\\n", "\\n");
        getPageToken();
        ignore("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
		getPageToken();
		ignore("\\r", "\\r");
		getPageToken();
		ignore("", "");
		// Runs after the "\\n" step, so "\\r\\n" becomes one newline.
		decoded = decoded.replace("\\r", "");
		getPageToken();
        return decoded;
    }
}
