/*
 * Runs one of several deferred UI actions, chosen by kind in run(), against the object passed in
 * as target. Kinds 7 to 11 hide a footer, end a pull-to-refresh, or show a toast. Kind 12 reads
 * the image at a FlashlightActivity's imagePath, tries to read a QR code from it, and posts the
 * outcome to that activity's webViewHandler. decodeText is a static helper that unwraps Base64
 * text holding a separated payload.
 */
package worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import scanner.activity.FlashlightActivity;

import app.ui.ClickActionListener;
import app.ui.ScrollCheckHandler;
import app.ui.DownloadListenerImpl;

import async.AsyncResult;
import app.AppUtils;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import scan.BitmapLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Hashtable;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}, on {@code target}.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); target must be of the type that branch casts to, or run()
     * throws ClassCastException. Kinds outside 7 to 12 do nothing.
     */
    public final int kind;
    public final Object target;

    public DispatchTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        marker();
    }

    public static String marker() {
        return "naubhwnyy71qwz379icojol0ffwk0y";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String raw) {
        String encoded;
        try {
            // Flag 0 is Base64.DEFAULT, and the bytes become a String in the platform's default
            // charset.
            String decoded = new String(Base64.decode(raw, 0));
            // Index 1 is the text after the first separator. If the separator is absent, the split
            // has one element and this throws, which the catch handles.
            encoded = decoded.split("\u00f9\ue7c8\u0113")[1];
        } catch (Exception e) {
            // Any failure, such as bad Base64 or a missing separator, returns the input unchanged,
            // so callers always get a non-null string back for non-null input.
            return raw;
        }
        // Turns the two-character escapes into real characters and drops escaped carriage returns
        // entirely, so the payload a\nb\r comes out as "a", newline, "b".
        return encoded.replace("\\'", "'")
                .replace("\\n", "\n")
                .replace("\\r", "");
    }

    // Does nothing.
    public static void checkpoint(String first, String second) {}

    @Override
    public final void run() {
        switch (this.kind) {
            case 7:
                ((ClickActionListener) ((AsyncResult) this.target).owner).host.footerView.setVisibility(View.GONE);
                return;
            case 8:
                PtrClassicFrameLayout ptrLayout = ((ScrollCheckHandler) this.target).layout;
                // Ends the refresh animation on the handler's pull-to-refresh layout. Kind 9 does
                // the same.
                ptrLayout.refreshComplete();
                return;
            case 9:
                PtrClassicFrameLayout ptrLayout2 = ((ScrollCheckHandler) this.target).layout;
                ptrLayout2.refreshComplete();
                return;
            case 10:
                // Here the target is a tasks.DispatchTask, and the owner of its AsyncResult
                // payload supplies the context for the toast.
                Context context = ((BrowserActivity) ((AsyncResult) ((tasks.DispatchTask) this.target).payload).owner).currentActivity;
                AppUtils.showToast(context, context.getString(2131492940));
                return;
            case 11:
                Context context2 = ((DownloadListenerImpl) ((tasks.DispatchTask) this.target).payload).activity.currentActivity;
                AppUtils.showToast(context2, context2.getString(2131492940));
                return;
            case 12:
                Result result = null;
                FlashlightActivity activity = (FlashlightActivity) this.target;
                String filePath = activity.imagePath;
                decode:
                if (!TextUtils.isEmpty(filePath)) {
                    Hashtable hashtable = new Hashtable();
                    // The reader uses the character set hint to interpret byte segments in the
                    // code. Its value comes from two decoding steps in turn.
                    hashtable.put(DecodeHintType.CHARACTER_SET, DecodeUtils.decodeBase64Text(decodeText("x5zHnMSBw7nun4jEk1ljTzZ4SWZEdXNlV3hJTlZWRVk0dzdySGxzU0RaY2VheEljPcO57p+IxJPHmMWrxIM=")));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size into options, without allocating
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    options.inJustDecodeBounds = false;
                    // This sizes the sample so the decoded height is about 200 pixels. A
                    // 1000-pixel-tall image gives 5, while a 150-pixel one gives 0, which becomes
                    // 1.
                    int sampleSize = (int) (options.outHeight / 200.0F);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                    // A file that is no picture decodes to null and ends as a failure
                    if (bitmap == null) {
                        break decode;
                    }
                    BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                    // HybridBinarizer turns the bitmap's luminance into black and white using
                    // local thresholds, which is the input QRCodeReader expects.
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                    QRCodeReader reader = new QRCodeReader();
                    try {
                        // Each of the three caught exceptions leaves result null, so the failure
                        // message is sent.
                        result = reader.decode(binaryBitmap, hashtable);
                    } catch (NotFoundException e2) {
                        e2.printStackTrace();
                    } catch (ChecksumException e3) {
                        e3.printStackTrace();
                    } catch (FormatException e4) {
                        e4.printStackTrace();
                    }
                }
                // A decoded code sends what 101 with the text as obj. An empty path, an unreadable
                // file, or no code found all send what 102 with no obj.
                if (result != null) {
                    Message resultMessage = new Message();
                    resultMessage.what = 101;
                    resultMessage.obj = result.getText();
                    activity.webViewHandler.sendMessage(resultMessage);
                    return;
                }
                Message failureMessage = new Message();
                failureMessage.what = 102;
                activity.webViewHandler.sendMessage(failureMessage);
                return;
        }
    }
}
