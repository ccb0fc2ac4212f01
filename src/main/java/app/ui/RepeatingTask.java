/*
 * run clears the clipboard through the host and then reposts itself on the same handler. One post
 * therefore starts a two-second cycle that continues until this runnable is removed from the
 * handler.
 */
package app.ui;

import android.os.Handler;

import app.webview.BrowserActivity;

/**
 * Clears the clipboard every 2 s (mode 0: X5, 1: system web view).
 */
public final class RepeatingTask implements Runnable {

    public final BrowserActivity host;
    public final Handler handler;
    public final int mode;

    public RepeatingTask(BrowserActivity host, Handler handler, int mode) {
        this.host = host;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public void run() {
        host.clearClipboard();
        handler.postDelayed(this, 2000L);
    }
}
