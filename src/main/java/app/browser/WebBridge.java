/*
 * Exposes methods to page JavaScript through WebView's JavascriptInterface. down hands a data URL
 * and file name to a DownloadTask run on the host activity's UI thread. getSource sets the shared
 * MainApplication.videoPortrait flag when the page passes one of two encoded values. decodePayload
 * uses the same Base64-and-separator scheme as DownloadTask's, with its own separator.
 */
package app.browser;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.webview.MainApplication;

public final class WebBridge {
    public final SystemBrowserHost host;

    public WebBridge(SystemBrowserHost host) {
        this.host = host;
        getKey();
    }

    public static String getKey() {
        return "hr9joeiuafkbvqkd01re";
    }

    // Decodes Base64 and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodePayload(String source) {
        String payload;
        try {
            String decoded = new String(Base64.decode(source, 0));
            getKey();
            trace("\ue7c8\u00f9\u0113", "\ue7c8\u00f9\u0113");
            // A missing separator throws ArrayIndexOutOfBoundsException, caught so the source
            // string comes back unchanged.
            payload = decoded.split("\ue7c8\u00f9\u0113")[1];
        } catch (Exception e) {
            getKey();
            return source;
        }
        getKey();
        trace("\\'", "\\'");
        getKey();
        trace("'", "'");
        // Undoes the stored escapes: \' becomes ', a literal \n becomes a newline, and a literal
        // \r is removed.
        payload = payload.replace("\\'", "'");
        getKey();
        getKey();
        trace("\n", "\n");
        payload = payload.replace("\\n", "\n");
        getKey();
        getKey();
        trace("", "");
        payload = payload.replace("\\r", "");
        getKey();
        return payload;
    }

    public static void trace(String str, String str2) {
    }

    @JavascriptInterface
    public void down(String data, String filename) {
        // Interface methods are called on a WebView background thread, so the task is posted to
        // the UI thread. JavaScript passes data first, but DownloadTask takes the file name first.
        // Mode 0 selects the first error message.
        host.activity.runOnUiThread(new DownloadTask(host.activity, filename, data, 0));
        getKey();
    }

    @JavascriptInterface
    public void getSource(String data) {
        getKey();
        trace("x5bHmsST7p+Iw7nEk3RydWXun4jDucSTY8eYxJU=", "x5bHmsST7p+Iw7nEk3RydWXun4jDucSTY8eYxJU=");
        String source = decodePayload("x5bHmsST7p+Iw7nEk3RydWXun4jDucSTY8eYxJU=");
        // Sets the flag to true when data equals the first decoded value and to false when it
        // equals the second. Any other input leaves the flag unchanged.
        if (!source.equals(data)) {
            getKey();
            trace("x5atx0oCvl2rcKF0qCDdFAunAx3eeZO3iQTeo7yBrVGT", "x5atx0oCvl2rcKF0qCDdFAunAx3eeZO3iQTeo7yBrVGT");
            if (decodePayload("x5atx0oCvl2rcKF0qCDdFAunAx3eeZO3iQTeo7yBrVGT").equals(data)) {
                MainApplication.videoPortrait = source.equals(data);
            }
        } else {
            MainApplication.videoPortrait = source.equals(data);
        }
        getKey();
    }

    @JavascriptInterface
    public void openImage(String url) {
        host.getClass();
        getKey();
    }
}
