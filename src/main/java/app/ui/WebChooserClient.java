/*
 * Hands web page file-chooser requests to a FileChooserActivity. Both the newer multi-file
 * callback and the older single-file one are stored on the activity before its chooser is opened,
 * so the activity can deliver the picked files later. A static helper also turns Base64 text into
 * a message by taking the piece after a separator and unescaping it.
 */
package app.ui;

import android.net.Uri;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.webview.FileChooserActivity;

public final class WebChooserClient extends WebChromeClient {

    public final FileChooserActivity host;
    
    public WebChooserClient(FileChooserActivity activity) {
        super();
        this.host = activity;
        token();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeMessage(String encoded) {
        String part;
        // Any failure, whether bad Base64 or no text after the separator, returns the input
        // unchanged.
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            token();
            consume("\u01d6a\u0107", "\u01d6a\u0107");
            part = decoded.split("\u01d6a\u0107")[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        token();
        consume("\\'", "\\'");
        token();
        // Unescaping runs in order: backslash-quote becomes a quote, backslash-n becomes a
        // newline, and backslash-r is removed.
        String unquoted = part.replace("\\'", "'");
        token();
        token();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        token();
        consume("\\r", "\\r");
        token();
        String result = withNewlines.replace("\\r", "");
        token();
        return result;
    }

    /**
     * Returns a constant string, and every call in this class discards the result.
     */
    public static String token() {
        return "f5g0xxa0xi4u8lm9mmc5bvbm4cpo2jn173ftl2nen00";
    }

    /**
     * Has an empty body, so its calls have no effect.
     */
    public static void consume(String first, String second) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        host.filePathCallback = filePathCallback;
        FileChooserActivity.openFileChooser(host);
        // Returning true tells the web view the request is handled, leaving the stored callback
        // for the activity to answer.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        host.uploadMessage = uploadMsg;
        FileChooserActivity.openFileChooser(host);
        token();
    }
}
