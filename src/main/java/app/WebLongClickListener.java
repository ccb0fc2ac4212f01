/*
 * Long-press handler for the custom web view. It first runs the browser activity's storage
 * permission check, then inspects the hit test. For images it shows a single-choice menu whose
 * selection ImageMenuClickListener handles. It also carries its own text decoder, which works like
 * AppUtils.decodeText but splits on a fixed delimiter.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.webview.BrowserActivity;
import app.webview.widget.CustomWebView;
import config.AppSettings;

public final class WebLongClickListener implements View.OnLongClickListener {

    public final Activity activity;
    public final CustomWebView webView;

    public WebLongClickListener(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
        placeholder();
    }

    public static void traceLog(String a, String b) {}

    /**
     * Takes element 1 of the split, turns literal backslash-quote and backslash-n sequences into a
     * quote and a newline, and drops backslash-r sequences. Any failure returns the input
     * unchanged.
     */
    public static String decodeText(String b64) {
        try {
            String decoded = new String(Base64.decode(b64, Base64.DEFAULT));
            placeholder();
            traceLog("b\u016b\u010b", "b\u016b\u010b");
            String[] parts = decoded.split("b\u016b\u010b");
            decoded = parts[1];
            placeholder();
            traceLog("\\'", "\\'");
            placeholder();
            traceLog("'", "'");
            decoded = decoded.replace("\\'", "'");
            placeholder();
            traceLog("\\n", "\\n");
            placeholder();
            decoded = decoded.replace("\\n", "\n");
            placeholder();
            traceLog("\\r", "\\r");
            placeholder();
            decoded = decoded.replace("\\r", "");
            placeholder();
            return decoded;
        } catch (Exception e) {
            placeholder();
            return b64;
        }
    }

    public static String placeholder() {
        return "uwc7ucuo7zksmdlq990qt0xwz693eqpm05t";
    }

    @Override
    public boolean onLongClick(View v) {
        Activity host = activity;
        // Returning false leaves the long press unconsumed, so the view's default handling runs.
        boolean hasPermission = ((BrowserActivity) host).requestStoragePermission();
        if (!hasPermission) {
            return false;
        }
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Only image hit types open the menu
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        if (AppSettings.imageMenu) {
            // Also asks for the four permissions in AppUtils.requestDevicePermissions before the
            // menu opens.
            AppUtils.requestDevicePermissions(host);
            String[] options = {
                host.getString(2131492931),
                host.getString(2131492935),
                host.getString(2131492934),
                host.getString(2131492909)
            };
            // Item 0 starts pre-selected. Tapping any item fires ImageMenuClickListener at once,
            // where index 3, the fourth entry, only closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(host)
                .setSingleChoiceItems(options, 0, new ImageMenuClickListener(this, hitTestResult))
                .create();
            dialog.setCancelable(true);
            dialog.setTitle(host.getString(2131492933));
            dialog.show();
            return true;
        }
        // Reached only when AppSettings.imageMenu is false: the press is still consumed, but no
        // menu appears.
        return true;
    }
}
