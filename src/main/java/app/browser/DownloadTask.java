/*
 * Saves the payload of a data URL as a file. run checks the requested name and asks for storage
 * permission. When the name is empty it builds a random name from the MIME type, then writes
 * everything after the first comma through AppSettings.saveDataUrl. A path ending in the
 * placeholder suffix is renamed to a detected extension, and the final path is shown in a toast
 * and passed to MediaIndexer. User texts and paths are kept as encoded literals, turned into text
 * by decodePayload followed by DecodeUtils.decodeBase64Text. Any exception inside the save ends in
 * an error toast.
 */
package app.browser;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.AppUtils;
import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import app.worker.FileExtensionResolver;
import androidx.core.content.ContextCompat;
import storage.AppSettings;
import ui.MediaIndexer;

import java.io.File;
import java.util.Random;

public final class DownloadTask implements Runnable {
    /**
     * Mode 0 takes the first branch and any other value takes the second; they differ only in the
     * error text shown from the catch.
     */
    public final int mode;
    public final Activity activity;
    /**
     * Name requested by the caller. An empty name asks run to generate one from the MIME type.
     */
    public final String fileName;
    /**
     * Whole data URL, for example data:image/png;base64,AAAA. Its header is read for the MIME type
     * and only the part after the first comma is written.
     */
    public final String dataUrl;

    public DownloadTask(Activity activity, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        getKey();
    }

    @Override
    public void run() {
        getKey();
        trace("YWXEkceUY8SPdzdwanhJM0R1c2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6TDhPNng1YkVnOFdyWWNTUMeUY8SPxavHmMSR",
                "YWXEkceUY8SPdzdwanhJM0R1c2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6TDhPNng1YkVnOFdyWWNTUMeUY8SPxavHmMSR");
        // Prefix joined directly to the file name to form the saved path; no separator is added
        // between the two.
        String path = DecodeUtils.decodeBase64Text(decodePayload("YWXEkceUY8SPdzdwanhJM0R1c2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6TDhPNng1YkVnOFdyWWNTUMeUY8SPxavHmMSR"));
        getKey();
        trace("x5hjxJPHlGPEj1ltSEVqOE82eDViRWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQRHVzZVd4SVBIbG1iRWtRPT3HlGPEj8O6ZMST",
                "x5hjxJPHlGPEj1ltSEVqOE82eDViRWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQRHVzZVd4SVBIbG1iRWtRPT3HlGPEj8O6ZMST");
        // Directory created with mkdirs before writing if it does not already exist.
        String directoryPath = DecodeUtils.decodeBase64Text(decodePayload("x5hjxJPHlGPEj1ltSEVqOE82eDViRWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQRHVzZVd4SVBIbG1iRWtRPT3HlGPEj8O6ZMST"));
        getKey();
        trace("xavHmMSVx5RjxI94NVpseEpIRHVzZVd4SVBtbG9ma3U3YmxwS3JscEtmdnZJem1tb0xtbDdia3VJM29nNzNrdUl2b3ZiM0R1c2VXeElQSG1zZVd4Sk09x5RjxI/DvGHEgQ==",
                "xavHmMSVx5RjxI94NVpseEpIRHVzZVd4SVBtbG9ma3U3YmxwS3JscEtmdnZJem1tb0xtbDdia3VJM29nNzNrdUl2b3ZiM0R1c2VXeElQSG1zZVd4Sk09x5RjxI/DvGHEgQ==");
        String outOfMemoryMessage = DecodeUtils.decodeBase64Text(decodePayload("xavHmMSVx5RjxI94NVpseEpIRHVzZVd4SVBtbG9ma3U3YmxwS3JscEtmdnZJem1tb0xtbDdia3VJM29nNzNrdUl2b3ZiM0R1c2VXeElQSG1zZVd4Sk09x5RjxI/DvGHEgQ=="));
        getKey();
        String fileNamePrefix = DecodeUtils.decodeBase64Text(decodePayload("ZO6fiMSDx5RjxI83cCtJeDVURWs4TzZ4NWJFZzJacGJHVmZ3N3JIbHNTRFltWEVsUT09x5RjxI/un4jHlMSD"));
        getKey();
        // Alphabet for generated names. It is indexed with nextInt(36), so it must hold at least
        // 36 characters, or charAt throws and the catch shows the error toast.
        String charset = DecodeUtils.decodeBase64Text(decodePayload("Yu6fiMSFx5RjxI94YXRreElIRHVzZVd4SU13TVRJek5EVTJOemc1Y1hkbGNuUjVkV2x2Y0dGelpHWm5hR3ByYkhwNFkzWmlibTNEdXNlV3hJUEhsR1RFZ3c9PceUY8SPx5rDusSF"));
        getKey();
        getKey();
        trace(";", ";");
        String data = dataUrl;
        getKey();
        getKey();
        String invalidNameMessage = DecodeUtils.decodeBase64Text(decodePayload("x5THlsSHx5RjxI94NVREdXNTRHc3ckhsc1NENXBhSDVMdTI1WkNONUxpTjVxMmo1Nkd1dzdySGxzU0RabVRFaFE9PceUY8SPZMeUxIc="));
        getKey();
        trace("", "");
        String fileName = this.fileName;
        getKey();
        trace("w7rDusSJx5RjxI93N3pGcThTRnc3ckhsc1NEWVc1a2NtOXBaQzV3WlhKdGFYTnphVzl1TGxKRlFVUmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjTzZ4NWJFZzhlWVk4U0jHlGPEj8WrxavEiQ==",
                "w7rDusSJx5RjxI93N3pGcThTRnc3ckhsc1NEWVc1a2NtOXBaQzV3WlhKdGFYTnphVzl1TGxKRlFVUmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjTzZ4NWJFZzhlWVk4U0jHlGPEj8WrxavEiQ==");
        String permissionFirst = DecodeUtils.decodeBase64Text(decodePayload("w7rDusSJx5RjxI93N3pGcThTRnc3ckhsc1NEWVc1a2NtOXBaQzV3WlhKdGFYTnphVzl1TGxKRlFVUmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjTzZ4NWJFZzhlWVk4U0jHlGPEj8WrxavEiQ=="));
        Activity activity = this.activity;
        getKey();
        String permissionSecond = DecodeUtils.decodeBase64Text(decodePayload("x5xmxIvHlGPEj3g1ekR1Y1NIdzdySGxzU0RZVzVrY205cFpDNXdaWEp0YVhOemFXOXVMbGRTU1ZSRlgwVllWRVZTVGtGTVgxTlVUMUpCUjBYRHVzZVd4SU5qeDVURWlRPT3HlGPEj8O5xavEiw=="));
        getKey();
        getKey();
        // A saved path ending with this suffix is later renamed to the extension
        // FileExtensionResolver reports for the written file.
        String placeholderExtension = DecodeUtils.decodeBase64Text(decodePayload("x5bHnMSNx5RjxI9aTWVVeEluRHVzZVd4SU11ZEhoMHc3ckhsc1NEdzduSG1zU0zHlGPEj8O5xavEjQ=="));
        // Checked before any permission or file work. Rejects null, ".", "..", and names
        // containing /, \ or NUL, so a name stays a single path component. An empty name passes
        // and is replaced later.
        if (!isPlainFileName(fileName)) {
            AppUtils.showToast(activity, invalidNameMessage);
            return;
        }
        // Both modes save the same way and differ only in the error message.
        switch (mode) {
            case 0:
                save:
                try {
                    // requestPermissions only starts an asynchronous prompt. Whether saving goes
                    // on is decided by requestStoragePermission on the next line.
                    if (Build.VERSION.SDK_INT > 21 && ContextCompat.checkSelfPermission(activity, permissionSecond) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{permissionFirst, permissionSecond}, 1);
                    }
                    // activity must be a BrowserActivity. Otherwise the cast throws
                    // ClassCastException, which the catch turns into the error toast.
                    if (((BrowserActivity) activity).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            // Build a random file name from the MIME type of the data URL
                            String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            // A MIME type that MimeTypeMap does not know gives no extension. The
                            // labelled break then leaves the try and falls through to the return.
                            if (extension == null) {
                                AppUtils.showToast(activity, invalidNameMessage);
                                break save;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            int randomCharsToGenerate = 4;
                            Random random = new Random();
                            StringBuilder randomChars = new StringBuilder(randomCharsToGenerate);
                            for (int i = 0; i < randomCharsToGenerate; i++) {
                                // Draws four characters, each independently, from the first 36 of
                                // the decoded alphabet; repeats are possible.
                                randomChars.append(charset.charAt(random.nextInt(36)));
                            }
                            // Produces prefix + four random characters + "." + extension, for
                            // example the prefix followed by "k3x9.png".
                            fileName = stringBuilder.append(new StringBuilder(fileNamePrefix).append(randomChars).toString())
                                    .append(".").append(extension).toString();
                        }
                        // Only a caller-supplied name can reach here without a dot, because
                        // generated names always contain one.
                        if (!fileName.contains(".")) {
                            AppUtils.showToast(activity, invalidNameMessage);
                        } else {
                            // Keeps everything after the first comma, so base64,AAAA becomes AAAA.
                            // Input without a comma is written whole.
                            if (data.contains(",")) {
                                try {
                                    data = data.substring(data.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    AppUtils.showToast(activity, outOfMemoryMessage);
                                    break save;
                                }
                            }
                            File directory = new File(directoryPath);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            String filePath = path + fileName;
                            // The payload is written before the rename check, so the file exists
                            // under filePath when its extension is detected.
                            AppSettings.saveDataUrl(data, filePath);
                            // Replace the placeholder extension with the detected one
                            if (filePath.endsWith(placeholderExtension)) {
                                new FileExtensionResolver(activity);
                                // replace swaps every occurrence of the placeholder in the path,
                                // not only the trailing one. The detected extension is then
                                // prefixed with a dot.
                                String renamedPath = filePath.replace(placeholderExtension, "." + FileExtensionResolver.getExtension(new File(filePath)));
                                new File(filePath).renameTo(new File(renamedPath));
                                filePath = renamedPath;
                            }
                            // The string resource is used as a format string that receives the
                            // final path, after any rename.
                            AppUtils.showToast(activity, String.format(activity.getString(2131492918), filePath));
                            MediaIndexer.scanFile(activity, new File(filePath));
                        }
                    }
                } catch (Exception e) {
                    getKey();
                    AppUtils.showToast(activity,
                            DecodeUtils.decodeBase64Text(decodePayload("ZmbEkceUY8SPdzd6SG5NU053N3JIbHNTRDVwYUg1THUyNUxpTDZMMjk1YVN4NkxTbHc3ckhsc1NEeDVabXhJOD3HlGPEj2XDvMSR")));
                }
                // Reached after success, after any break save, and after the catch; each branch
                // returns here, so the branches never fall through into each other.
                getKey();
                return;
            // Same steps as the mode 0 branch; only the error toast in the catch below differs.
            default:
                save:
                try {
                    if (Build.VERSION.SDK_INT > 21 && ContextCompat.checkSelfPermission(activity, permissionSecond) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{permissionFirst, permissionSecond}, 1);
                    }
                    if (((BrowserActivity) activity).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            // Build a random file name from the MIME type of the data URL
                            String mimeType = data.substring(0, data.indexOf(";")).substring(data.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            // A MIME type with no known extension aborts the save with the
                            // invalid-name toast, as in mode 0.
                            if (extension == null) {
                                AppUtils.showToast(activity, invalidNameMessage);
                                break save;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            int randomCharsToGenerate = 4;
                            Random random = new Random();
                            StringBuilder randomChars = new StringBuilder(randomCharsToGenerate);
                            for (int i = 0; i < randomCharsToGenerate; i++) {
                                randomChars.append(charset.charAt(random.nextInt(36)));
                            }
                            fileName = stringBuilder.append(new StringBuilder(fileNamePrefix).append(randomChars).toString())
                                    .append(".").append(extension).toString();
                        }
                        if (!fileName.contains(".")) {
                            AppUtils.showToast(activity, invalidNameMessage);
                        } else {
                            // Strips the data URL header up to the first comma before writing,
                            // exactly as in mode 0.
                            if (data.contains(",")) {
                                try {
                                    data = data.substring(data.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    AppUtils.showToast(activity, outOfMemoryMessage);
                                    break save;
                                }
                            }
                            File directory = new File(directoryPath);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            String filePath = path + fileName;
                            AppSettings.saveDataUrl(data, filePath);
                            // Replace the placeholder extension with the detected one
                            if (filePath.endsWith(placeholderExtension)) {
                                new FileExtensionResolver(activity);
                                String renamedPath = filePath.replace(placeholderExtension, "." + FileExtensionResolver.getExtension(new File(filePath)));
                                new File(filePath).renameTo(new File(renamedPath));
                                filePath = renamedPath;
                            }
                            AppUtils.showToast(activity, String.format(activity.getString(2131492918), filePath));
                            MediaIndexer.scanFile(activity, new File(filePath));
                        }
                    }
                } catch (Exception e) {
                    // Mode-specific error text for any exception thrown during the save.
                    getKey();
                    AppUtils.showToast(activity,
                            DecodeUtils.decodeBase64Text(decodePayload("x5rDvMSPx5RjxI93N3pIbk1TTHc3ckhsc1NENXBhSDVMdTI1TGlMNkwyOTVhU3g2TFNsdzdySGxzU0Q3cCtJeDVURWpRPT3HlGPEj8eUYcSP")));
                }
                getKey();
                return;
        }
    }

    public static String getKey() {
        return "etdwwuqunutwbtg59srvjz5wybaxd53jqwe9zn";
    }

    public static void trace(String str, String str2) {
    }

    /**
     * Returns true for an empty string, which the save treats as a request for a generated name.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    // Decodes Base64 and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodePayload(String source) {
        String payload;
        try {
            // Uses the platform default charset to turn the decoded bytes into text.
            String decoded = new String(Base64.decode(source, 0));
            getKey();
            // Element 1 is the text between the first and any second separator. Input without the
            // separator throws ArrayIndexOutOfBoundsException, and malformed Base64 throws
            // IllegalArgumentException; both return the source unchanged.
            payload = decoded.split("\u01d4c\u010f")[1];
        } catch (Exception e) {
            getKey();
            return source;
        }
        getKey();
        getKey();
        // Undoes the escapes in the stored text: \' becomes ', a literal \n becomes a newline, and
        // a literal \r is dropped.
        payload = payload.replace("\\'", "'");
        getKey();
        getKey();
        trace("\n", "\n");
        payload = payload.replace("\\n", "\n");
        getKey();
        trace("\\r", "\\r");
        getKey();
        trace("", "");
        payload = payload.replace("\\r", "");
        getKey();
        return payload;
    }
}
