/*
 * In mode 0, a click starts run on a new thread recorded in WorkerHelper.worker. The copy loop
 * checks that field on every chunk, so clearing or replacing it elsewhere stops the download and
 * deletes the partial file. Progress reaches the footer through posted StatusText tasks. A
 * finished or failed download posts a kind 7 DispatchTask to the main handler, and only success
 * also posts a kind 8 task carrying the file.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.AppUtils;
import app.MediaUtils;
import app.webview.BrowserActivity;
import async.AsyncResult;
import worker.WorkerHelper;

/**
 * Mode 0: downloads the URL into the download folder, with its progress in the footer; mode 1:
 * copies the device id of the given field.
 */
public final class ClickActionListener implements View.OnClickListener, Runnable {

    public final BrowserActivity host;
    /**
     * A URL String in mode 0 and an EditText in mode 1.
     */
    public final Object target;
    public final int mode;

    public ClickActionListener(BrowserActivity host, Object target, int mode) {
        this.host = host;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("device", ((EditText) target).getText()));
            Toast.makeText(host, host.getString(R.string.copied), Toast.LENGTH_SHORT).show();
            return;
        }
        // The footer buttons are switched before the thread starts, so the left button cannot
        // start a second download from this press.
        host.leftButton.setEnabled(false);
        host.centerButton.setEnabled(true);
        Thread thread = new Thread(this);
        // The field is set before start, so the worker's first check already sees itself.
        WorkerHelper.worker = thread;
        thread.start();
    }

    // The download, on its own thread; WorkerHelper.reset() stops it
    @Override
    public void run() {
        Thread self = Thread.currentThread();
        String url = (String) target;
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        File file = new File(folder, fileName(url));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the length is unknown, and then only the bytes done
            // are shown.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // When the worker is no longer this thread, the loop deletes the file and
                    // returns. The finally blocks still close both streams, but no kind 7 or 8
                    // task is posted on this path.
                    if (WorkerHelper.worker != self) {
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    // For example, after 8192 of 20000 bytes the text is formatByteSize(8192) + "
                    // / " + formatByteSize(20000).
                    String status = AppUtils.formatByteSize(done);
                    if (total > 0) {
                        status = status + " / " + AppUtils.formatByteSize(total);
                    }
                    // Posting through the TextView makes the text change run on the UI thread.
                    host.statusText.post(new StatusText(host.statusText, status));
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Any I/O failure, whether on connect, read or write, deletes the file, shows a toast
            // and posts only the kind 7 task.
            file.delete();
            AppUtils.showToastOnUi(host, host.getString(2131492940));
            host.mainHandler.post(new worker.DispatchTask(7, new AsyncResult(19, this)));
            return;
        } finally {
            // The field is cleared only while it still holds this thread, so a newer download's
            // worker is not wiped.
            if (WorkerHelper.worker == self) {
                WorkerHelper.worker = null;
            }
        }
        host.mainHandler.post(new worker.DispatchTask(7, new AsyncResult(19, this)));
        host.mainHandler.post(new tasks.DispatchTask(file, 8, host));
    }

    // The name that handleUrl found for the URL, else the URL's last path segment
    public static String fileName(String url) {
        // Names recorded in MediaUtils.downloadNames win. Otherwise ".../files/report.pdf" gives
        // "report.pdf", and a URL with no path gives "download".
        if (MediaUtils.downloadNames != null && MediaUtils.downloadNames.containsKey(url)) {
            return (String) MediaUtils.downloadNames.get(url);
        }
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "download" : name;
    }

    /**
     * Carries one progress string to the UI thread, where run only sets the text.
     */
    public static final class StatusText implements Runnable {

        public final TextView view;
        public final String text;

        public StatusText(TextView view, String text) {
            this.view = view;
            this.text = text;
        }

        @Override
        public void run() {
            view.setText(text);
        }
    }
}
