/*
 * Keeps the browser's URL field in step with its focus, but only in mode 0; every other mode
 * returns without doing anything. When the field gains focus and the current page has a URL, the
 * field is cleared. When it loses focus, the field shows the page title, cut down if it is long,
 * and the soft keyboard is hidden. If webContainer is PullRefreshable, the x5WebView is read;
 * otherwise the nativeWebView is.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import app.web.browser.widget.PullRefreshable;

public final class SearchBarFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    /**
     * Cast to BrowserActivity in mode 0, so it must be one in that mode.
     */
    public final KeyEvent.Callback view;

    public static void trace(String encoded, String decoded) {
    }

    public static String marker() {
        return "zpxomyh9jtv8juv3lfcyd2dx7gg7cmrzp67vrd";
    }

    // Decodes a Base64 payload, takes its second segment and unescapes it.
    public static String decodeScript(String encoded) {
        String chunk;
        try {
            String raw = new String(Base64.decode(encoded, 0));
            marker();
            chunk = raw.split("\u01d6b\u0111")[1];
        } catch (Exception ex) {
            marker();
            // Input that is not Base64, or that has no second segment, comes back unchanged.
            return encoded;
        }
        marker();
        marker();
        trace("'", "'");
        String unescapedQuotes = chunk.replace("\\'", "'");
        marker();
        marker();
        trace("\n", "\n");
        String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        marker();
        marker();
        trace("", "");
        String result = unescapedNewlines.replace("\\r", "");
        marker();
        return result;
    }

    public SearchBarFocusListener(KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.view = view;
        marker();
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                BrowserActivity browser = (BrowserActivity) this.view;
                ViewGroup webContainer = browser.webContainer;
                // With no web container yet, focus changes are ignored.
                if (webContainer != null) {
                    if (hasFocus) {
                        boolean hasUrl = webContainer instanceof PullRefreshable
                                ? browser.x5WebView.getUrl() != null
                                : browser.nativeWebView.getUrl() != null;
                        if (hasUrl) {
                            TextView textView = browser.urlInput;
                            marker();
                            textView.setText("");
                        }
                    } else {
                        String title;
                        if (webContainer instanceof PullRefreshable) {
                            title = browser.x5WebView.getTitle();
                        } else {
                            title = browser.nativeWebView.getTitle();
                        }
                        // Titles of up to 14 characters are shown as they are, and a null title
                        // goes straight to setText. A 20-character title becomes its first 14
                        // characters plus "...", 17 characters in all.
                        if (title == null || title.length() <= 14) {
                            browser.urlInput.setText(title);
                        } else {
                            TextView textView = browser.urlInput;
                            String truncated = String.valueOf(title.subSequence(0, 14));
                            marker();
                            String display = truncated + "...";
                            textView.setText(display);
                        }
                        marker();
                        // The decoded value is the service name whose result is cast to
                        // InputMethodManager. Hiding uses the focused view's window token with
                        // flags 0.
                        String encoded = "w7zHlsSTx5ZixJFac2VZeEkvRHVzZVd4SU5wYm5CMWRGOXRaWFJvYjJURHVzZVd4SU5sWk1TUseWYsSRxatjxJM=";
                        trace(encoded, encoded);
                        ((InputMethodManager) browser.getSystemService(DecodeUtils.decodeBase64Text(decodeScript(encoded)))).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                marker();
                return;
            default:
                marker();
                return;
        }
    }
}
