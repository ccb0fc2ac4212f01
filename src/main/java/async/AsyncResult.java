/*
 * A tagged holder whose kind decides how owner and value are read; it also serves as a download
 * listener and as a single-thread executor created on first use.
 */
package async;

import com.tencent.smtt.sdk.DownloadListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.AppUtils;
import tasks.DispatchTask;

/**
 * Kind 16: the X5 view's download listener (owner: the BrowserActivity); 17 and 18: a chrome
 * client's permission answer (owner: the client, value: the answer); 19: the owner of a posted
 * task; 20: the background executor.
 */
public final class AsyncResult implements DownloadListener {

    public final int kind;
    public final Object owner;
    public Object value;
    public ExecutorService executor;

    public AsyncResult(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Synchronized so that two first calls cannot each create an executor; after that, tasks run
     * one at a time, in the order they were submitted.
     */
    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The download is not handled here: the URL goes to a DispatchTask with code 4 on the
        // shared AppUtils executor, with this object as its source.
        AppUtils.getExecutor().execute(new DispatchTask(this, 4, url));
    }
}
