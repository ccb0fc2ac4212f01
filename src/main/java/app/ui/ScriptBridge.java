/*
 * Methods marked @JavascriptInterface are called on a WebView background thread, so fullscreen
 * posts its orientation and window changes to the UI thread, while close calls finish directly.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import app.webview.WebPageActivity;

/**
 * What the bundled video page calls: full screen (landscape, no status bar) on and off, and close.
 */
public final class ScriptBridge {

    public final WebPageActivity activity;

    public ScriptBridge(WebPageActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void fullscreen(final boolean on) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setRequestedOrientation(on ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // FLAG_FULLSCREEN is passed as the mask, so a value of 0 clears only that flag and
                // leaves the other window flags untouched.
                activity.getWindow().setFlags(on ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
