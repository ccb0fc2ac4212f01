package app.worker;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's type from its first bytes.
 */
public final class FileExtensionResolver {

    public final Activity activity;

    public FileExtensionResolver(Activity activity) {
        this.activity = activity;
    }

    public static String getExtension(File file) {
        byte[] head = new byte[12];
        int count = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                int read;
                while (count < head.length && (read = in.read(head, count, head.length - count)) > 0) {
                    count += read;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "bin";
        }
        String text = new String(head, 0, count, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (text.startsWith("\u0089PNG")) {
            return "png";
        }
        if (text.startsWith("\u00ff\u00d8\u00ff")) {
            return "jpg";
        }
        if (text.startsWith("GIF8")) {
            return "gif";
        }
        if (text.startsWith("BM")) {
            return "bmp";
        }
        if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
            return "webp";
        }
        if (text.startsWith("%PDF")) {
            return "pdf";
        }
        if (text.startsWith("PK\u0003\u0004")) {
            return "zip";
        }
        if (text.startsWith("ftyp", 4)) {
            return "mp4";
        }
        return "bin";
    }
}
