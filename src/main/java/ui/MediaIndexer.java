/*
 * Passes one file's absolute path to MediaScannerConnection with no MIME type and no completion
 * callback.
 */
package ui;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Adds a saved file to the device's media index.
 */
public abstract class MediaIndexer {

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
