/*
 * Handles clicks in dialogs shown by BrowserActivity, with the choice passed at construction
 * deciding what a click does. Choices 0 and 1 dismiss the dialog and then start an activity for a
 * decoded action or request the permissions in BrowserActivity.DECODED_VALUES, and choice 3
 * finishes the activity. Choice 2 treats the clicked index as a source: index 0 prepares a new
 * file and launches a capture intent, and indexes 1 and 2 open a chooser, with results returning
 * to the activity under request codes 11 and 10000. Any other choice opens a further
 * non-cancelable alert whose negative button uses DialogButtonListener.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.AppUtils;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;

import java.io.File;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final BrowserActivity host;

    public DialogClickListener(BrowserActivity browserActivity, int choice) {
        this.choice = choice;
        this.host = browserActivity;
        noopString();
    }

    public static String noopString() {
        return "";
    }

    public static void sink(String key, String value) {
    }

    // Decodes a Base64 label and unescapes the part after the separator
    public static String decodeLabel(String encoded) {
        try {
            String text = new String(Base64.decode(encoded, 0));
            noopString();
            return text.split("")[1].replace("\\'", "'").replace("", "\n").replace("", "");
        } catch (Exception e) {
            // Any failure, such as bad Base64 or no element after the split, returns the argument
            // unchanged, so callers get a string back instead of an exception.
            noopString();
            return encoded;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BrowserActivity browserActivity = this.host;
        switch (this.choice) {
            case 0:
                dialog.dismiss();
                noopString();
                noopString();
                sink("", "");
                browserActivity.startActivity(new Intent(DecodeUtils.decodeBase64Text(decodeLabel(""))));
                noopString();
                return;
            case 1:
                dialog.dismiss();
                // Request code 1 is what the activity's permission result callback receives for
                // this request.
                browserActivity.requestPermissions(BrowserActivity.DECODED_VALUES, 1);
                noopString();
                return;
            case 2:
                // which is the index of the clicked list item: 0 takes the capture path below, 1
                // and 2 open choosers, and any other index starts nothing.
                if (which != 0) {
                    noopString();
                    String decodeBase64Text = DecodeUtils.decodeBase64Text(decodeLabel(""));
                    if (which == 1) {
                        noopString();
                        noopString();
                        sink("", "");
                        Intent intent = new Intent(DecodeUtils.decodeBase64Text(decodeLabel("")));
                        noopString();
                        intent.addCategory(DecodeUtils.decodeBase64Text(decodeLabel("")));
                        noopString();
                        intent.setType(DecodeUtils.decodeBase64Text(decodeLabel("")));
                        // Both chooser branches use request code 10000, so the activity cannot
                        // tell them apart by code, only by the returned data.
                        browserActivity.startActivityForResult(Intent.createChooser(intent, decodeBase64Text), 10000);
                    } else if (which == 2) {
                        noopString();
                        noopString();
                        sink("", "");
                        Intent intent2 = new Intent(DecodeUtils.decodeBase64Text(decodeLabel("")));
                        noopString();
                        intent2.setType("*/*");
                        browserActivity.startActivityForResult(Intent.createChooser(intent2, decodeBase64Text), 10000);
                    }
                } else {
                    noopString();
                    noopString();
                    sink("", "");
                    String captureAction = DecodeUtils.decodeBase64Text(decodeLabel(""));
                    new Intent(captureAction);
                    // The name is the current time in milliseconds followed by a decoded suffix,
                    // e.g. a time of 123456 ms gives 123456 plus the suffix, so two captures in
                    // the same millisecond would share a name.
                    File file = new File(browserActivity.getFilesDir(), new StringBuilder().append(System.currentTimeMillis()).append(DecodeUtils.decodeBase64Text(decodeLabel(""))).toString());
                    // A new name gets its parent directories created; a leftover file with the
                    // same name is deleted so the capture writes to an empty path.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    } else if (file.exists()) {
                        file.delete();
                    }
                    try {
                        Intent captureIntent = new Intent(captureAction);
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the paths configured for the authority (package name plus a decoded
                        // suffix), which the catch below reports.
                        Uri uriForFile = FileProvider.getUriForFile(browserActivity, browserActivity.getPackageName() + DecodeUtils.decodeBase64Text(decodeLabel("")), file);
                        // The URI is stored on the activity before launch, so it is already set
                        // when the request code 11 result arrives.
                        browserActivity.cameraUri = uriForFile;
                        noopString();
                        captureIntent.putExtra(DecodeUtils.decodeBase64Text(decodeLabel("")), uriForFile);
                        browserActivity.startActivityForResult(captureIntent, 11);
                    } catch (Exception e) {
                        // On failure the error message is toasted and the activity's
                        // cancelFileCallbacks runs in place of any capture result.
                        AppUtils.showToast(browserActivity, e.getMessage());
                        browserActivity.cancelFileCallbacks();
                    }
                }
                noopString();
                return;
            case 3:
                browserActivity.finish();
                noopString();
                return;
            default:
                AlertDialog create = new AlertDialog.Builder(browserActivity).create();
                noopString();
                create.setMessage(DecodeUtils.decodeBase64Text(decodeLabel("")));
                noopString();
                create.setTitle(DecodeUtils.decodeBase64Text(decodeLabel("")));
                // With setCancelable(false), back presses and outside touches do not close the
                // alert, so it closes only through its button.
                create.setCancelable(false);
                DialogButtonListener buttonListener = new DialogButtonListener(9);
                noopString();
                sink("", "");
                // -2 is DialogInterface.BUTTON_NEGATIVE, so the single button sits in the negative
                // slot and its click goes to DialogButtonListener with choice 9.
                create.setButton(-2, DecodeUtils.decodeBase64Text(decodeLabel("")), buttonListener);
                create.show();
                noopString();
                return;
        }
    }
}
