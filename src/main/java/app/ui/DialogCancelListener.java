/*
 * Cancelling the upload menu with back or a touch outside runs onCancel, which leaves the
 * answering to BrowserActivity.cancelFileCallbacks.
 */
package app.ui;

import android.content.DialogInterface;

import app.webview.BrowserActivity;

/**
 * A cancelled upload menu answers the page's file callbacks with null.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final BrowserActivity host;

    public DialogCancelListener(BrowserActivity host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.cancelFileCallbacks();
    }
}
