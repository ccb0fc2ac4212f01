/*
 * onDownloadStart uses only the URL and passes it, together with this listener, to a kind 5
 * DispatchTask on AppUtils's executor, so the web view's callback returns at once.
 */
package app.ui;

import android.webkit.DownloadListener;

import app.AppUtils;
import app.webview.BrowserActivity;
import tasks.DispatchTask;

/**
 * The system web view's downloads: handleUrl runs off the main thread (task kind 5).
 */
public final class DownloadListenerImpl implements DownloadListener {

    public final BrowserActivity activity;

    public DownloadListenerImpl(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        AppUtils.getExecutor().execute(new DispatchTask(this, 5, url));
    }
}
