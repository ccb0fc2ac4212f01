/*
 * Click listener that hides the browser's splash frame and loads its home URL. Both branches of
 * onClick do the same thing, so the mode does not change behaviour. When AppSettings.splashLocked
 * is set, a click does nothing unless agreed was true at construction.
 */
package app.ui;

import android.util.Base64;
import android.view.View;

import config.AppSettings;
import app.webview.BrowserActivity;

public final class ToggleClickListener implements View.OnClickListener {

    public final int mode;
    public final BrowserActivity page;
    /**
     * Fixed when the listener is made; a later change in agreement needs a new listener.
     */
    public final boolean agreed;

    public ToggleClickListener(BrowserActivity browserActivity, boolean agreed, int mode) {

        this.mode = mode;
        this.page = browserActivity;
        this.agreed = agreed;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // A locked splash stays up unless the agreement was accepted. Otherwise the splash
                // is hidden before the home URL loads.
                if (!AppSettings.splashLocked || this.agreed) {
                    BrowserActivity browserActivity = this.page;
                    browserActivity.splashFrame.setVisibility(View.GONE);
                    browserActivity.loadHomeUrl();
                    break;
                }
                break;
            default:
                // splashLocked is read at click time, so unlocking it later lets clicks through
                // even when agreed is false.
                if (!AppSettings.splashLocked || this.agreed) {
                    BrowserActivity browserActivity = this.page;
                    browserActivity.splashFrame.setVisibility(View.GONE);
                    browserActivity.loadHomeUrl();
                    break;
                }
                break;
        }

    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void checkPair(String first, String second) {
    }

    // Decodes an encoded Base64 string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            decoded = new String(Base64.decode(encoded, 0));
            // Element [1] between markers is kept, and escaped quotes and newlines are undone. Any
            // decoding or index failure returns the input unchanged.
            decoded = decoded.split("ee\u0107")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return encoded;
        }
        return decoded;
    }

    /**
     * Returns a fixed string; onClick never calls it.
     */
    public static String tag() {
        return "c4zklrj01ut3oyezl6ihmptujri4qy2rdu3a4vxf65v3";
    }
}
