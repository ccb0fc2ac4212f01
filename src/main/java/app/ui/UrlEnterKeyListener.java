/*
 * Loads whatever is typed in the browser's URL field when the Enter key goes down.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.webview.BrowserActivity;

public final class UrlEnterKeyListener implements View.OnKeyListener {
    public final BrowserActivity host;

    public static void trace(String from, String to) {
    }

    // Decodes a Base64 payload, takes its second segment and unescapes it.
    public static String decodeScript(String input) {
        String part;
        try {
            String decoded = new String(Base64.decode(input, Base64.DEFAULT));
            marker();
            part = decoded.split("\u01d8\ue7c8\u010f")[1];
        } catch (Exception ex) {
            marker();
            // Input that is not Base64, or that has no second segment, comes back unchanged.
            return input;
        }
        marker();
        trace("\\'", "\\'");
        marker();
        trace("'", "'");
        part = part.replace("\\'", "'");
        marker();
        trace("\\n", "\\n");
        marker();
        trace("\n", "\n");
        part = part.replace("\\n", "\n");
        marker();
        trace("\\r", "\\r");
        marker();
        part = part.replace("\\r", "");
        marker();
        return part;
    }

    public static String marker() {
        return "fag6sxk383740wx1zgum8ikp27tn";
    }

    public UrlEnterKeyListener(BrowserActivity browser) {
        host = browser;
        marker();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so the matching key-up does not load the page a second time.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            BrowserActivity browser = host;
            String url = browser.urlInput.getText().toString();
            // The text is passed as typed, with no trimming or checking.
            browser.loadUrl(url);
        }
        // The event is never consumed, so any other handling of the key still runs.
        return false;
    }
}
