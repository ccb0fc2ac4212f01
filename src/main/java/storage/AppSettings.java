/*
 * Decodes base64 text and writes the bytes to a file at path, replacing any earlier content.
 */
package storage;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AppSettings {

    // Writes the Base64 data of a data URL to the file at path
    public static void saveDataUrl(String base64, String path) throws IOException {
        // Decoding happens before the file is opened, so bad input fails without touching the
        // file.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
