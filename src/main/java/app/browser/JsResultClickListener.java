/*
 * Each button of a page dialog gets its own instance, and only the parity of kind decides the
 * answer: kind 3 gives 3 % 2 == 1 and confirms, kind 2 gives 0 and cancels.
 */
package app.browser;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Answers a page's alert or confirm: kinds 1 and 3 confirm, 0 and 2 cancel. The result is the X5
 * one or the system WebView's.
 */
public final class JsResultClickListener implements DialogInterface.OnClickListener {

    public final Object result;
    public final int kind;

    public JsResultClickListener(Object result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean confirm = kind % 2 == 1;
        // Any result that is not the X5 JsResult is cast to the platform one.
        if (result instanceof JsResult) {
            if (confirm) {
                ((JsResult) result).confirm();
            } else {
                ((JsResult) result).cancel();
            }
        } else if (confirm) {
            ((android.webkit.JsResult) result).confirm();
        } else {
            ((android.webkit.JsResult) result).cancel();
        }
    }
}
