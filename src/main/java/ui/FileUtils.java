/*
 * Maps a file name's last extension, lower-cased, to a MIME type through the platform MimeTypeMap.
 */
package ui;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public abstract class FileUtils {

    // The MIME type for the file's extension; "*/*" when it has none or an unknown one
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            // Only the text after the last dot is used: "archive.tar.GZ" looks up "gz".
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        return type == null ? "*/*" : type;
    }
}
