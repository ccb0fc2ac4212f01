/*
 * onClick shows a waiting dialog and starts a thread with a LoadTaskRunnable. That runnable holds
 * a main-looper Handler and this object in both of its task fields, so call can run in the
 * background and onResult can run on the main thread. The waiting field is filled before the
 * thread starts because onResult dismisses it. A valid answer is stored in preferences, and a
 * refusal reopens the input dialog with the same server url.
 */
package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import app.async.ResultCallback;
import app.ui.LoadTaskRunnable;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import config.AppSettings;

/**
 * The licence code dialog's OK: asks the licence server at url whether the code is valid for this
 * device. The server answers "valid" and the expiry date on its first line, or a refusal. Only a
 * valid answer is saved, under the keys the gate in BrowserActivity reads; otherwise (also when the
 * server does not answer within timeoutMillis) the user is told and the code dialog shows again.
 * The app stays behind a non-cancelable dialog while it waits.
 */
public final class CodeDialogListener implements DialogInterface.OnClickListener, Callable<Object>, ResultCallback {

    public final EditText input;
    public final BrowserActivity activity;
    public final EditText deviceIdField;
    public final String url;
    /**
     * Static, so it applies to every check. It is used for both the connect and each read, so one
     * check can take longer than this value.
     */
    public static int timeoutMillis = 10000;
    /**
     * Set by onClick and dismissed by onResult, so onResult relies on an earlier onClick.
     */
    public AlertDialog waiting;

    public CodeDialogListener(EditText input, BrowserActivity activity, EditText deviceIdField, String url) {
        this.input = input;
        this.activity = activity;
        this.deviceIdField = deviceIdField;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        waiting = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.code_checking)).setCancelable(false).show();
        LoadTaskRunnable task = new LoadTaskRunnable();
        task.owner = new Handler(Looper.getMainLooper());
        task.activity = this;
        task.url = this;
        new Thread(task).start();
    }

    // The server's first line, or null when it could not be asked or answered with an error
    @Override
    public Object call() throws Exception {
        // Both values are URL-encoded as UTF-8, so a space or an & in the code cannot break the
        // query; for example "a b" is sent as "a+b".
        String query = "device=" + URLEncoder.encode(deviceIdField.getText().toString(), "UTF-8")
                + "&code=" + URLEncoder.encode(input.getText().toString(), "UTF-8");
        // Joins with & when url already has a query, so "check?v=1" becomes
        // "check?v=1&device=...", and otherwise with ?.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // Any non-200 status gives null, which onResult treats the same as a refusal.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        // Only the first line counts. trim removes a trailing \r, so "valid X\r\nmore" yields
        // "valid X", and an empty body yields "", which is refused.
        return body.toString("UTF-8").split("\n")[0].trim();
    }

    @Override
    public void onResult(Object result) {
        waiting.dismiss();
        String answer = (String) result;
        // The space is required, so a bare "valid" is refused. The rest after the first six
        // characters, trimmed, is saved, so "valid  X" stores "X".
        if (answer != null && answer.startsWith("valid ")) {
            // commit writes the values synchronously, so they are saved before the toast appears.
            activity.getPreferences(0).edit()
                    .putString(DecodeUtils.decodeBase64Text(BrowserActivity.decodeBase64("")), deviceIdField.getText().toString())
                    .putString(DecodeUtils.decodeBase64Text(BrowserActivity.decodeBase64("")), answer.substring(6).trim())
                    .commit();
            Toast.makeText(activity, activity.getString(R.string.code_accepted), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.code_refused), Toast.LENGTH_LONG).show();
        // Reopening the dialog lets the user retry against the same url.
        AppUtils.showInputDialog(activity, AppSettings.noticeTitle, url);
    }
}
