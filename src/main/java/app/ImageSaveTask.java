/*
 * run belongs on a background thread, because save downloads over the network and the toasts go
 * through AppUtils.showToastOnUi. Saved images go into the public pictures folder and are passed
 * to MediaIndexer for scanning. A name without an extension gets one from FileExtensionResolver.
 * The share entry then starts a chooser with a FileProvider content URI for the saved file.
 */
package app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.worker.FileExtensionResolver;
import ui.FileUtils;
import ui.MediaIndexer;

/**
 * The image menu's entries for a long-pressed image (mode 0: X5, 1: system web view): 0 saves it
 * into the pictures folder, 1 saves it there and shares it, 2 copies its address.
 */
public final class ImageSaveTask implements Runnable {

    public final String url;
    public final Activity activity;
    public final int which;
    public final int mode;

    public ImageSaveTask(String url, Activity activity, int which, int mode) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The copy entry needs no download and returns before save.
        if (which == 2) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("image", url));
            AppUtils.showToastOnUi(activity, activity.getString(R.string.copied));
            return;
        }
        File file;
        try {
            // A failed download shows a toast and stops before indexing or sharing.
            file = save();
        } catch (IOException e) {
            AppUtils.showToastOnUi(activity, activity.getString(2131492940));
            return;
        }
        // The file is indexed for both the save and the share entries.
        MediaIndexer.scanFile(activity, file);
        if (which == 0) {
            AppUtils.showToastOnUi(activity, String.format(activity.getString(2131492918), file.getAbsolutePath()));
            return;
        }
        // The authority is the package name, so a FileProvider must be declared under exactly that
        // authority.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(FileUtils.getMimeType(file));
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the app chosen in the chooser open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(2131492935)));
    }

    // Downloads the image; a name without an extension gets the one its bytes tell
    public File save() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no path segment gets "image" plus the current milliseconds. A name that
        // already exists is overwritten, because FileOutputStream truncates the file.
        File file = new File(folder, name == null ? "image" + System.currentTimeMillis() : name);
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
        // For example, "photo" becomes "photo.png" when the resolver returns "png", and the
        // returned File carries the new name.
        if (!file.getName().contains(".")) {
            File named = new File(folder, file.getName() + "." + FileExtensionResolver.getExtension(file));
            file.renameTo(named);
            file = named;
        }
        return file;
    }
}
