/*
 * Mode picks the branch in onClick and how payload is cast. Mode 0 starts a download through the
 * footer buttons, mode 1 opens a downloaded file in another app, and other modes end the process
 * when the payload matches a decoded command. decodeText turns encoded constants back into text.
 * tag and checkPair take no part in onClick.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import tasks.DispatchTask;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;

import java.io.File;

import ui.FileUtils;
import ui.ToastRunnable;

/**
 * Mode 0 expects a LoadTaskRunnable payload. Mode 1 expects a DispatchTask whose extra is a
 * Context (cast to an Activity for the error toast) and whose payload is the File. Any other mode
 * expects a String.
 */
public final class DownloadDialogListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final Object payload;

    public DownloadDialogListener(int mode, Object payload) {

        this.mode = mode;

        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                LoadTaskRunnable loadTask = (LoadTaskRunnable) this.payload;
                String url = (String) loadTask.url;
                BrowserActivity browserActivity = (BrowserActivity) loadTask.activity;
                // The footer is shown first, so the status text that ClickActionListener updates
                // is visible once the download starts.
                browserActivity.footerView.setVisibility(View.VISIBLE);
                // The new listener must be installed before performClick so that the click runs it
                // with this URL.
                browserActivity.leftButton.setOnClickListener(new ClickActionListener(browserActivity, url, 0));
                browserActivity.leftButton.performClick();
                // The right and center buttons get NavButtonListener kinds 1 and 2 only after the
                // download has started.
                browserActivity.rightButton.setOnClickListener(new NavButtonListener(browserActivity, 1));
                browserActivity.centerButton.setOnClickListener(new NavButtonListener(browserActivity, 2));
                dialogInterface.dismiss();
                break;
            case 1:
                DispatchTask dispatchTask = (DispatchTask) this.payload;
                // The dialog is dismissed before launching, so it is gone even when no app can
                // open the file.
                dialogInterface.dismiss();
                try {
                    Uri uri;
                    // The intent action comes from decodeText followed by
                    // DecodeUtils.decodeBase64Text.
                    Intent intent = new Intent(DecodeUtils.decodeBase64Text(decodeText("ZseWxInHmmbEhXc3bGt4SUhEdXNlV3hJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1VmtsRlY4TzZ4NWJFZzhlV1lzU0THmmbEhWPDucSJ")));
                    if (Build.VERSION.SDK_INT >= 24) {
                        Context context = (Context) dispatchTask.extra;
                        // The authority is the package name plus a decoded suffix, and it must
                        // match the FileProvider's declared authority.
                        uri = FileProvider.getUriForFile(context, ((Context) dispatchTask.extra).getPackageName() + DecodeUtils.decodeBase64Text(decodeText("x5xmxIvHmmbEhXg1cGx4SVBEdXNlV3hJTXVabWxzWlZCeWIzWnBaR1Z5dzdySGxzU0R3N3hteElVPceaZsSFw7plxIs=")), (File) dispatchTask.payload);
                        // setFlags replaces any earlier flags with NEW_TASK, and the read grant is
                        // added so the receiving app can open the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, FileUtils.getMimeType((File) dispatchTask.payload));
                    } else {
                        // Older versions pass the file URI directly. NEW_TASK is still needed
                        // because the extra may be a non-Activity Context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uri = Uri.fromFile((File) dispatchTask.payload);
                        intent.setDataAndType(uri, FileUtils.getMimeType((File) dispatchTask.payload));
                    }
                    ((Context) dispatchTask.extra).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only a missing handler app is caught, and its message is shown as a toast on
                    // the UI thread.
                    Activity activity = (Activity) dispatchTask.extra;
                    String message = e.toString();
                    activity.runOnUiThread(new ToastRunnable(activity, message, 0));
                }
                break;
            default:
                String command = (String) this.payload;
                // Only an exact match with the decoded command ends the process.
                if (command.equals(decodeText("x5xkxIfHmmbEhXRydWXHmmbEhceYx5TEhw=="))) {
                    System.exit(0);
                    break;
                }
                break;
        }

    }

    /**
     * Returns a fixed string, and nothing in this class calls it.
     */
    public static String tag() {
        return "rzwwmzslptsua3vc2dfyk2jtw1hphvyfa7y";
    }

    // Decodes an encoded Base64 string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            // Flag 0 is Base64.DEFAULT, and the bytes become a String in the platform's default
            // charset.
            decoded = new String(Base64.decode(encoded, 0));

            // Same marker rule: only the text between the first and second marker is kept.
            decoded = decoded.split("\u01daf\u0105")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return encoded;
        }
        return decoded;
    }

    public static void checkPair(String first, String second) { }
}
