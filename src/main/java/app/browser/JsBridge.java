/*
 * Exposes methods that page JavaScript can call, each reaching the app through BrowserHost. down
 * runs a DownloadTask for a URL and file name on the UI thread. getSource compares its argument
 * with two decoded constants and sets MainApplication.videoPortrait. openImage ignores its
 * argument.
 */
package app.browser;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.webview.BrowserActivity;
import app.webview.MainApplication;

public final class JsBridge {
    public final BrowserHost host;

    public JsBridge(BrowserHost host) {
        this.host = host;
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes it;
    // returns the value unchanged when it cannot be decoded.
    public static String decodeValue(String value) {
        String decoded;
        try {
            String raw = new String(Base64.decode(value,  Base64.DEFAULT));
            String split = "\u01dcb\u0103";
            // Index 1 is the text after the first separator; without a separator split yields one
            // element, so the exception path returns the value unchanged.
            decoded = raw.split(split)[1];
        } catch (Exception exception) {
            return value;
        }
        char apostrophe = '\'';
        String findApostrophe = String.valueOf(apostrophe);
        String replaceApostrophe = String.valueOf(apostrophe);
        decoded = decoded.replace("\\" + findApostrophe, replaceApostrophe);
        String lineBreak =  "\n";
        String replaceLineBreak = String.valueOf(lineBreak);
        // Literal backslash-n sequences become real line breaks, and backslash-r sequences are
        // removed because their replacement is empty.
        decoded = decoded.replace("\\n", replaceLineBreak);
        String carriageReturn =  "";
        String replaceCarriageReturn = String.valueOf(carriageReturn);
        return decoded.replace("\\r", replaceCarriageReturn);
    }

    @JavascriptInterface
    public void down(final String url, String fileName) {
        BrowserActivity activity = (BrowserActivity) host.activity;
        // The work is posted to the UI thread because the host activity's UI must be touched from
        // there.
        activity.runOnUiThread(new DownloadTask(activity, fileName, url, 1));
    }

    @JavascriptInterface
    public void getSource(final String source) {
        // A match with the first constant sets videoPortrait true, a match with only the second
        // sets it false, and any other source leaves it unchanged.
        final String encoded =  "x5bDucSDx5xixIN0cnVlx5xixINjxavEhQ==";
        String caseValue = String.valueOf(encoded);
        caseValue = decodeValue(caseValue);
        if (!caseValue.equals(source)) {
            final String encodedAlternative =  "7p+Ix5TEhcecYsSDZmFsc2XHnGLEg2HHmsSH";
            String caseValue2 = String.valueOf(encodedAlternative);
            caseValue2 = decodeValue(caseValue2);
            if (caseValue2.equals(source)) {
                MainApplication.videoPortrait = caseValue.equals(source);
            }
        } else {
            MainApplication.videoPortrait = caseValue.equals(source);
        }
    }

    @JavascriptInterface
    public void openImage(final String imageUrl) {
        // Nothing is done with the image.
    }
}
