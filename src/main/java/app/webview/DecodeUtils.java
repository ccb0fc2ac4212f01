package app.webview;

import android.util.Base64;

/**
 * Decoding helpers. The two methods differ only in the delimiter, so one can't stand in for the
 * other.
 */
public class DecodeUtils {

    public DecodeUtils() {
        getDecoderToken();
    }

    // Base64-decodes the text, keeps the part after the delimiter and unescapes quotes and line breaks
    public static String decodeBase64TextShort(String encoded) {
        String decoded = encoded;
        try {
            decoded = new String(Base64.decode(encoded, 0));
            getDecoderToken();
            // The text between the first and any second delimiter. With no delimiter, index 1
            // throws and the input comes back unchanged.
            decoded = decoded.split("cc\u0109") [1];
        } catch (Exception e) {
            getDecoderToken();
            return encoded;
        }

        getDecoderToken();
        getDecoderToken();
        ignore("'", "'");
        decoded = decoded.replace("\\'", "'");
        getDecoderToken();
        ignore("\\n", "\\n");
        getDecoderToken();
        ignore("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        getDecoderToken();
        getDecoderToken();
        // "\\n" is replaced first, so an escaped "\r\n" ends as a single newline: "\\r\n" loses
        // its "\\r".
        decoded = decoded.replace("\\r", "");
        getDecoderToken();

        return decoded;
    }

    public static String getDecoderToken() {
        return "n9koazgakcwahheopqoc9z2plfkw7js19xi";
    }

    // Intentionally empty.
    public static void ignore(String value, String other) {}

    // Base64-decodes the text, keeps the part after the delimiter and unescapes quotes and line breaks
    public static String decodeBase64Text(String text) {

        String decoded = text;
        try {
            // Flag 0 is Base64.DEFAULT. Bad Base64 throws and is caught below.
            decoded = new String(Base64.decode(text, 0));
            getDecoderToken();
            decoded = decoded.split("\u00fa\u01d6\u0103")[1];
        } catch (Exception e) {
            getDecoderToken();
            return text;
        }

        getDecoderToken();
        ignore("\\'", "\\'");
        getDecoderToken();
        decoded = decoded.replace("\\'", "'");
        getDecoderToken();
        ignore("\\n", "\\n");
        getDecoderToken();
        ignore("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        getDecoderToken();
        getDecoderToken();
        ignore("", "");
        decoded = decoded.replace("\\r", "");
        getDecoderToken();

        return decoded;
    }
}
