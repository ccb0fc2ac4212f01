/*
 * Text watcher whose only active callback is afterTextChanged, and only in mode 0. There it casts
 * the target to BrowserActivity and reads the text of its urlInput field. beforeTextChanged and
 * onTextChanged are empty. decodeText, checkPair and tag are static and are not called by the
 * watcher callbacks.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;

import app.webview.BrowserActivity;

/**
 * Mode 0 expects a BrowserActivity; other modes do nothing. A target of the wrong type fails with
 * ClassCastException on the first edit.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final int mode;
    /**
     * Typed as KeyEvent.Callback, which activities and views both implement; mode 0 casts it to
     * BrowserActivity.
     */
    public final KeyEvent.Callback target;

    public SearchTextWatcher(KeyEvent.Callback callback, int mode) {

        this.mode = mode;

        this.target = callback;
    }

    // Decodes an encoded Base64 string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            decoded = new String(Base64.decode(encoded, 0));
            // Element [1] between markers is kept, and escapes are undone. If the Base64 or the
            // split fails, the original string is returned.
            decoded = decoded.split("b\u01d6\u0115")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return encoded;
        }
        return decoded;
    }

    public static void checkPair(String first, String second) { }

    public static String tag() {
        return "rt28dnh492k2xb9l9ysvqtqv8qo1jy1m79096qpb8h7";
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                // getText can return null, so the text is read only after that check.
                String text = browserActivity.urlInput.getText() != null ? browserActivity.urlInput.getText().toString() : null;
                if (text != null) {
                    browserActivity.urlInput.getText().toString().equalsIgnoreCase("");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, int i, int i2, int i3) {
    }
}
