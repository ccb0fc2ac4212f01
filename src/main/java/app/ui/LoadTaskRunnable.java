/*
 * Runs one of two jobs, chosen by the constructor used. In mode 0 it asks the browser activity for
 * storage permission, turns the URL into a short display name, and shows a confirmation dialog
 * whose positive button gets a DownloadDialogListener holding this runnable. In mode 1 it calls a
 * Callable and posts its result to a Handler inside a DispatchTask, together with a
 * ResultCallback. decodeText and DecodeUtils.decodeBase64Text are applied in turn to get the
 * extension string used while naming.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import app.MediaUtils;
import app.async.ResultCallback;
import tasks.DispatchTask;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Field meaning depends on mode. In mode 0, owner is the BrowserActivity, activity hosts the
 * dialog and url is the link. Mode 1 leaves all three null, so before run owner must be set to a
 * Handler, activity to a Callable and url to a ResultCallback.
 */
public final class LoadTaskRunnable implements Runnable {

    /**
     * Set only by the constructors: 0 for the three-argument one, 1 for the no-argument one. Any
     * value other than 0 takes the default branch of run.
     */
    public final int mode;
    public Object owner;
    public Object activity;
    public Object url;

    public LoadTaskRunnable(BrowserActivity browserActivity, Activity activity, String url) {

        this.mode = 0;

        this.owner = browserActivity;
        this.activity = activity;
        this.url = url;
    }

    /**
     * Leaves owner, activity and url null. If owner is still null when run is called, the Handler
     * post throws NullPointerException.
     */
    public LoadTaskRunnable() {

        this.mode = 1;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BrowserActivity browserActivity = (BrowserActivity) this.owner;
                // Without permission nothing is shown, and control falls through to the outer
                // break.
                if (browserActivity.requestStoragePermission()) {
                    String fileName = (String) this.url;
                    // The string is decoded twice: decodeText strips its wrapper first, then
                    // DecodeUtils decodes the result.
                    String extension = DecodeUtils.decodeBase64Text(decodeText("w7rHlMSPZMeUxI94NXhreEkzRHVzZVd4SU11WVhCcnc3ckhsc1NEWTJiRWpRPT1kx5TEj2TDvMSR"));

                    // Derives a short display name from the URL; keeps the URL itself if that fails.
                    try {
                        HashMap names = MediaUtils.downloadNames;
                        // A name stored in MediaUtils.downloadNames for this exact URL wins over any
                        // derived one.
                        if (names != null && names.containsKey(fileName)) {
                            fileName = (String) MediaUtils.downloadNames.get(fileName);
                        } else {
                            // Starting name is the tail from the last "/", slash included. A URL
                            // with no "/" makes substring(-1) throw, the outer catch swallows it,
                            // and the full URL is kept as fileName.
                            String name = fileName.substring(fileName.lastIndexOf("/"));
                            // getBytes uses the platform default charset, so the digest depends on
                            // it for non-ASCII URLs.
                            byte[] bytes = fileName.getBytes();
                            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                            // Stays null if getting or running the MD5 digest throws, because that
                            // exception is swallowed.
                            String md5Hex = null;
                            try {
                                MessageDigest instance = MessageDigest.getInstance("MD5");
                                instance.update(bytes);
                                byte[] messageDigest = instance.digest();
                                int length = messageDigest.length;
                                // Two hex characters per digest byte, so a 16-byte MD5 digest
                                // gives 32 characters.
                                char[] hexChars = new char[length * 2];
                                int i = 0;
                                for (int i2 = 0; i2 < length; i2++) {
                                    byte b = messageDigest[i2];
                                    int i3 = i + 1;
                                    // High nibble first. For byte 0xA7 (-89 as a signed byte), (b
                                    // >>> 4) & 15 is 10, giving 'a', and b & 15 is 7, giving '7'.
                                    hexChars[i] = hexDigits[(b >>> 4) & 15];
                                    i = i3 + 1;
                                    hexChars[i3] = hexDigits[b & 15];
                                }
                                md5Hex = new String(hexChars);
                            } catch (Exception unused) {
                            }
                            // Compared in lowercase, so the match ignores case in the URL.
                            boolean found = fileName.toLowerCase().contains(extension);
                            if (found) {
                                String lowerCase = fileName.toLowerCase();
                                // Cuts the lowercase URL just after the first occurrence of the
                                // extension, so anything after it (such as a query) drops out. It
                                // then keeps the part from the original URL's last "/". If that
                                // slash lies past the cut point, substring throws and the URL is
                                // kept.
                                name = (lowerCase.substring(0, lowerCase.indexOf(extension)) + extension).substring(fileName.lastIndexOf("/"));
                                // An "=" or "&" still in the name means the extension was found
                                // inside query parameters, so the URL's MD5 hex plus the extension
                                // is used instead.
                                if (name.contains("=") || name.contains("&")) {
                                    name = md5Hex + extension;
                                }
                            }

                            if (!found) {
                                // Only the first five IMAGE_EXTENSIONS entries are checked, in
                                // array order, and the first match wins. An array shorter than
                                // five throws, which the outer catch turns into keeping the URL.
                                for (int i4 = 0; i4 < 5; i4++) {
                                    String lowerCase = fileName.toLowerCase();
                                    String imageExtension = MediaUtils.IMAGE_EXTENSIONS[i4];
                                    if (lowerCase.contains(imageExtension)) {
                                        name = lowerCase.substring(0, lowerCase.indexOf(imageExtension)) + MediaUtils.IMAGE_EXTENSIONS[i4];
                                        name = name.substring(fileName.lastIndexOf("/"));
                                        if (name.contains("=") || name.contains("&")) {
                                            name = md5Hex + imageExtension;
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found) {
                                // Checked only when no earlier match was found. Same cut-and-hash
                                // rules, over the first 18 VIDEO_EXTENSIONS entries. No flag is
                                // set because nothing runs after this loop that reads it.
                                for (int i5 = 0; i5 < 18; i5++) {
                                    String lowerCase2 = fileName.toLowerCase();
                                    String videoExtension = MediaUtils.VIDEO_EXTENSIONS[i5];
                                    if (lowerCase2.contains(videoExtension)) {
                                        name = lowerCase2.substring(0, lowerCase2.indexOf(videoExtension)) + MediaUtils.VIDEO_EXTENSIONS[i5];
                                        name = name.substring(fileName.lastIndexOf("/"));
                                        if (name.contains("=") || name.contains("&")) {
                                            name = md5Hex + videoExtension;
                                        }
                                        break;
                                    }
                                }
                            }

                            // Keeps the last 30 characters; a 45-character name loses its first
                            // 15, extension kept.
                            if (name.length() > 30) {
                                name = name.substring(name.length() - 30);
                            }
                            // Removes the leading slash kept by substring, and any other slashes
                            // left in the name.
                            fileName = name.replace("/", "");
                        }
                    } catch (Exception unused2) {
                    }
                    // Applies to every outcome, including a stored name or an unchanged URL. A
                    // 50-character name becomes ".." plus its last 40 characters, 42 in all.
                    if (fileName.length() > 40) {
                        fileName = ".." + fileName.substring(fileName.length() - 40);
                    }
                    Activity hostActivity = (Activity) this.activity;
                    CustomDialog dialog = new CustomDialog(hostActivity, 2131558753);
                    dialog.dialogWidth = 0;
                    dialog.dialogHeight = 300;
                    dialog.bodyText = null;
                    dialog.htmlMessage = null;
                    dialog.positiveText = null;
                    dialog.negativeText = null;
                    dialog.positiveListener = null;
                    dialog.negativeListener = null;
                    // If sizing fails, an error dialog is shown, but this dialog is still filled
                    // in and shown below.
                    try {
                        dialog.activity = hostActivity;
                        hostActivity.getResources();
                        Window window = dialog.getWindow();
                        int dimensionPixelSize = hostActivity.getResources().getDimensionPixelSize(2131099761);
                        dialog.dialogWidth = dimensionPixelSize;
                        // -2 is WRAP_CONTENT, so the dialog is as tall as its content and as wide
                        // as the dimension resource.
                        dialog.dialogHeight = -2;
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = dimensionPixelSize;
                        attributes.height = -2;
                        window.setAttributes(attributes);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                    } catch (Exception e) {
                        CustomDialog.showErrorDialog(hostActivity, e.getLocalizedMessage());
                    }
                    dialog.bodyText = browserActivity.getString(2131492942);
                    // Overrides the true set during sizing, so the back key and a touch outside no
                    // longer dismiss it; only its buttons do.
                    dialog.setCancelable(false);
                    // The localized format string receives the shortened fileName as its argument.
                    dialog.htmlMessage = String.format(hostActivity.getString(2131492913), fileName);
                    String okText = hostActivity.getString(2131492911);
                    // The listener gets this runnable, so it can reach owner, activity and url
                    // when the user confirms.
                    DownloadDialogListener confirmListener = new DownloadDialogListener(0, this);
                    dialog.positiveText = okText;
                    dialog.positiveListener = confirmListener;
                    String cancelText = hostActivity.getString(2131492909);
                    DialogButtonListener buttonListener = new DialogButtonListener(2);
                    dialog.negativeText = cancelText;
                    dialog.negativeListener = buttonListener;
                    dialog.show();
                    break;
                }
                break;
            default:
                // Remains null when the Callable throws; the exception is swallowed, and the
                // callback still gets dispatched.
                Object result = null;
                try {
                    result = ((Callable) this.activity).call();
                } catch (Exception unused3) {
                }
                ResultCallback callback = (ResultCallback) this.url;
                // Posting to the Handler delivers the result on that Handler's thread, not the one
                // running this method.
                DispatchTask dispatchTask = new DispatchTask(callback, result, 11, false);
                ((Handler) this.owner).post(dispatchTask);
                break;
        }

    }

    /**
     * Has an empty body; calling it has no effect.
     */
    public static void logPair(String first, String second) {
    }

    /**
     * Returns a fixed string and reads no state.
     */
    public static String tag() {
        return "yqj750zqv9di0gat4njk0xmu17blf1ddaxorgivocvv";
    }

    // Decodes an encoded Base64 string; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            // Flag 0 is Base64.DEFAULT; new String uses the platform default charset.
            decoded = new String(Base64.decode(encoded, 0));
            // Element [1] is the text between the first and second marker. If the marker is
            // missing, the index throws and the input is returned unchanged. Escaped quotes and
            // "\n" sequences are unescaped, and "\r" sequences are removed.
            decoded = decoded.split("d\u01d4\u010f")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception unused) {
            return encoded;
        }
        return decoded;
    }
}
