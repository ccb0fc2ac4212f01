/*
 * Static helpers for the browser screens. They read a short device code, check and request runtime
 * permissions, tint the status bar and pick its icon contrast from the colour's luminance, show a
 * device-code input dialog, and show toasts from any thread. Most text shown to the user or passed
 * to the platform comes from decodeText followed by DecodeUtils.decodeBase64Text. Shared mutable
 * state lives in static fields: the lazily created executor, guarded by executorLock, and a single
 * reused toast. showInputDialog relies on getDeviceId to fill its read-only code field.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.webview.BrowserActivity;
import app.webview.DecodeUtils;
import async.AsyncResult;
import color.ColorConverter;
import tasks.DispatchTask;
import app.ui.ClickActionListener;
import app.ui.DialogClickListener;
import ui.ToastRunnable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class AppUtils {

    public static int retryCount = 100;
    /**
     * Created on first use by getExecutor, which reads and assigns it only while holding
     * executorLock; a direct assignment elsewhere would skip that lock.
     */
    public static AsyncResult executor;
    /**
     * Single toast reused by showToast, so a new message replaces the visible text instead of
     * queuing another toast.
     */
    public static Toast toast;
    public static final Object executorLock = new Object();
    public static final TrustAllCertManager stateHolder = new TrustAllCertManager();
    public static SharedPreferences prefs;

    static {
        placeholder();
    }

    /**
     * Has an empty body, so every call to it in this class does nothing; placeholder likewise only
     * returns a constant.
     */
    public static void traceLog(String a, String b) {}

    /**
     * Base64-decodes the input, keeps element 1 of a split on a delimiter, then applies escape
     * replacements. Any failure, including invalid Base64 or a split with fewer than two parts,
     * lands in the catch and returns the input unchanged, so callers never get an exception from
     * here.
     */
    public static String decodeText(String b64) {
        try {
            String decoded = new String(Base64.decode(b64, Base64.DEFAULT));
            placeholder();
            traceLog("", "");
            String[] parts = decoded.split("");
            decoded = parts[1];
            placeholder();
            traceLog("\\'", "\\'");
            placeholder();
            decoded = decoded.replace("\\'", "'");
            placeholder();
            traceLog("", "");
            placeholder();
            decoded = decoded.replace("", "\n");
            placeholder();
            traceLog("", "");
            placeholder();
            decoded = decoded.replace("", "");
            placeholder();
            return decoded;
        } catch (Exception e) {
            placeholder();
            return b64;
        }
    }

    public static String placeholder() {
        return "";
    }

    /**
     * Picks the largest binary unit that keeps the scaled value below 1024 and formats it with a
     * pattern decoded on every call. For example, 1536 bytes is below 1048576, so it is divided by
     * 1024.0 and 1.5 is formatted. Zero returns early with a constant.
     */
    public static String formatByteSize(long bytes) {
        placeholder();
        String s = DecodeUtils.decodeBase64Text(decodeText(""));
        NumberFormat f = new DecimalFormat(s);
        if (bytes == 0) {
            placeholder();
            traceLog("", "");
            placeholder();
            return "";
        }
        String result;
        if (bytes < 1024) {
            String formatted = f.format((double) bytes);
            placeholder();
            traceLog("", "");
            result = formatted + "";
        } else if (bytes < 1048576L) {
            String formatted = f.format(bytes / 1024.0);
            placeholder();
            traceLog("", "");
            result = formatted + "";
        } else if (bytes < 1073741824L) {
            String formatted = f.format(bytes / 1048576.0);
            placeholder();
            result = formatted + "";
        } else {
            // 1.073741824E9 is 1024 cubed, so any size from one gibibyte up is reported in that
            // unit, with no larger unit above it.
            String formatted = f.format(bytes / 1.073741824E9);
            placeholder();
            traceLog("", "");
            result = formatted + "";
        }
        placeholder();
        return result;
    }

    /**
     * The null check and the assignment share one synchronized block, so two threads cannot both
     * see null and create separate instances.
     */
    public static AsyncResult getExecutor() {
        AsyncResult local;
        synchronized (executorLock) {
            if (executor == null) {
                executor = new AsyncResult(20, false);
            }
            local = executor;
        }
        placeholder();
        return local;
    }

    /**
     * Builds a six-character code: a secure setting read through the content resolver is joined
     * with Build.SERIAL, hashed, hex-encoded and cut to its first six characters.
     */
    public static String getDeviceId(Activity activity) {
        ContentResolver cr = activity.getContentResolver();
        placeholder();
        String id = Settings.Secure.getString(cr, DecodeUtils.decodeBase64Text(decodeText("")));
        String result = id + Build.SERIAL;
        try {
            placeholder();
            traceLog("", "");
            // Short hex prefix of the digest of the setting value plus serial
            byte[] digest = MessageDigest.getInstance("").digest(result.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String byteStr = Integer.toHexString(digest[i] & 0xFF);
                // Pads single-digit bytes so each byte yields exactly two characters. For example,
                // a digest starting 0x0A, 0xFF, 0x3C becomes "0aff3c" after the substring.
                if (byteStr.length() < 2) {
                    sb.append(0);
                }
                sb.append(byteStr);
            }
            result = sb.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            // If the digest algorithm is unavailable, the unhashed concatenation is returned
            // instead of the short code.
            e.printStackTrace();
        }
        placeholder();
        return result;
    }

    /**
     * On API levels above 21, checks four permissions named by decoded strings and, if any is
     * missing, requests all four together under request code 1. The first check always runs; the
     * other three are evaluated left to right only until one fails. The user's answer is not
     * observed here.
     */
    public static void requestDevicePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > 21) {
            placeholder();
            traceLog("", "");
            String firstPermission = DecodeUtils.decodeBase64Text(decodeText(""));
            int firstResult = ContextCompat.checkSelfPermission(activity, firstPermission);
            placeholder();
            traceLog("", "");
            String secondPermission = DecodeUtils.decodeBase64Text(decodeText(""));
            placeholder();
            String thirdPermission = DecodeUtils.decodeBase64Text(decodeText(""));
            placeholder();
            traceLog("", "");
            String fourthPermission = DecodeUtils.decodeBase64Text(decodeText(""));
            if (firstResult != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{thirdPermission, secondPermission, firstPermission, fourthPermission}, 1);
            }
        }
        placeholder();
    }

    /**
     * A null context yields false. Null and empty entries are skipped, and each checked permission
     * is logged with its state.
     */
    public static boolean hasPermissions(Context context, String[] perms) {
        boolean hasPermission = false;
        if (context == null) {
            return false;
        }
        // True when every non-empty permission is held; false when none is named
        for (String perm : perms) {
            if (perm != null) {
                placeholder();
                traceLog("", "");
                if (!perm.equals("")) {
                    boolean checkSelf = false;
                    if (context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
                        checkSelf = true;
                    }
                    hasPermission = checkSelf;
                    placeholder();
                    traceLog(":", ":");
                    String message = perm + ":" + hasPermission;
                    placeholder();
                    Log.i(DecodeUtils.decodeBase64Text(decodeText("")), message);
                    if (!hasPermission) {
                        // The break matters because hasPermission holds only the latest check;
                        // without it, a later granted permission would overwrite the false.
                        break;
                    }
                }
            }
        }
        return hasPermission;
    }

    /**
     * Reports through result. TRUE means every permission is held, or the API level is below 23,
     * where permissions are granted at install time. On the first missing permission it requests
     * the whole list under request code 1 and reports FALSE, which means a prompt was issued, not
     * that the user refused. A null activity returns without touching result.
     */
    public static void requestPermissions(Activity act, AsyncResult result, String... permissions) {
        if (act == null) {
            placeholder();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(act, perm) != PackageManager.PERMISSION_GRANTED) {
                    act.requestPermissions(permissions, 1);
                    result.setValue(Boolean.FALSE);
                    placeholder();
                    return;
                }
            }
            result.setValue(Boolean.TRUE);
        } else {
            result.setValue(Boolean.TRUE);
        }
        placeholder();
    }

    /**
     * Colours the status bar, then chooses icon contrast from the colour's luminance. It uses a
     * three-element scratch array from ColorConverter, created the first time each thread calls
     * this.
     */
    public static void applyStatusBarColor(Activity act, int color) {
        final Window w = act.getWindow();
        // Translucent status must be cleared and system bar background drawing enabled, otherwise
        // setStatusBarColor has no visible effect.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(color);
        ThreadLocal local = ColorConverter.scratch;
        double[] xyz = (double[]) local.get();
        if (xyz == null) {
            xyz = new double[3];
            local.set(xyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Indices 0 to 2 are written below, so an array of any other length left in the thread
        // local is rejected before use.
        if (xyz.length != 3) {
            placeholder();
            traceLog("", "");
            String message = DecodeUtils.decodeBase64Text(decodeText(""));
            throw new IllegalArgumentException(message);
        }
        // Linearize sRGB components
        double r = red / 255.0;
        double linearR;
        if (r < 0.04045) {
            linearR = r / 12.92;
        } else {
            linearR = Math.pow((r + 0.055) / 1.055, 2.4);
        }
        double g = green / 255.0;
        double linearG;
        if (g < 0.04045) {
            linearG = g / 12.92;
        } else {
            linearG = Math.pow((g + 0.055) / 1.055, 2.4);
        }
        double b = blue / 255.0;
        double linearB;
        if (b < 0.04045) {
            linearB = b / 12.92;
        } else {
            linearB = Math.pow((b + 0.055) / 1.055, 2.4);
        }
        // Convert to CIE XYZ; Y is the relative luminance
        xyz[0] = (0.1805 * linearB + (0.3576 * linearG + 0.4124 * linearR)) * 100.0;
        double y = xyz[1] = (0.0722 * linearB + (0.7152 * linearG + 0.2126 * linearR)) * 100.0;
        xyz[2] = (linearB * 0.9505 + (linearG * 0.1192 + linearR * 0.0193)) * 100.0;
        // Dark status bar icons on bright backgrounds
        if (y / 100.0 >= 0.5) {
            // A value of Y/100 at 0.5 or more sets the light-status-bar flag. For example, white
            // linearizes to 1 in every channel, so Y = (0.0722 + 0.7152 + 0.2126) × 100 = 100. Mid
            // grey 128 linearizes to about 0.216, giving Y ≈ 21.6, so it takes the else branch.
            // Both branches replace the decor view's whole visibility flag set.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            w.getDecorView().setSystemUiVisibility(0);
        }
        placeholder();
    }

    /**
     * Builds a vertical, non-cancelable dialog holding two captions, a selectable read-only field
     * with getDeviceId's code, another caption and an empty input field. The positive button hands
     * the input field, the code field and url to CodeDialogListener; the negative button uses
     * DialogClickListener with 4.
     */
    public static void showInputDialog(BrowserActivity activity, String label, String url) {
        LinearLayout layout = new LinearLayout(activity);
        TextView t1 = new TextView(activity);
        placeholder();
        t1.setText(label.concat(DecodeUtils.decodeBase64Text(decodeText(""))));
        layout.addView(t1);
        TextView t2 = new TextView(activity);
        placeholder();
        t2.setText(DecodeUtils.decodeBase64Text(decodeText("")));
        layout.addView(t2);
        EditText deviceIdField = new EditText(activity);
        deviceIdField.setText(getDeviceId(activity));
        deviceIdField.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Input type 0 and a null key listener stop the code from being edited, while
        // setTextIsSelectable still lets the user select it.
        deviceIdField.setInputType(0);
        deviceIdField.setKeyListener(null);
        deviceIdField.setTextIsSelectable(true);
        deviceIdField.setOnClickListener(new ClickActionListener(activity, deviceIdField, 1));
        layout.addView(deviceIdField);
        TextView t3 = new TextView(activity);
        placeholder();
        traceLog("", "");
        t3.setText(DecodeUtils.decodeBase64Text(decodeText("")));
        layout.addView(t3);
        EditText inputField = new EditText(activity);
        inputField.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.addView(inputField);
        // 1 is LinearLayout.VERTICAL, so the views stack in the order they were added.
        layout.setOrientation(1);
        layout.setPadding(10, 10, 10, 10);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        placeholder();
        dialog.setTitle(DecodeUtils.decodeBase64Text(decodeText("")));
        dialog.setView(layout);
        CodeDialogListener listener = new CodeDialogListener(inputField, activity, deviceIdField, url);
        placeholder();
        // -1 and -2 are the AlertDialog positive and negative button slots.
        dialog.setButton(-1, DecodeUtils.decodeBase64Text(decodeText("")), listener);
        DialogClickListener cancelListener = new DialogClickListener(activity, 4);
        placeholder();
        dialog.setButton(-2, DecodeUtils.decodeBase64Text(decodeText("")), cancelListener);
        // The back key and outside touches therefore do not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new SearchKeyListener(1));
        dialog.show();
        placeholder();
    }

    /**
     * Posts a ToastRunnable to the activity's UI thread, so background threads can call this.
     */
    public static void showToastOnUi(Activity act, String msg) {
        act.runOnUiThread(new ToastRunnable(act, msg, 1));
        placeholder();
    }

    /**
     * Updates the text of the existing toast, or creates the toast on first use. Toast.makeText
     * throws on a thread without a Looper, which sends control to the catch.
     */
    public static void showToast(Context ctx, String msg) {
        try {
            Toast t = toast;
            if (t != null) {
                t.setText(msg);
            } else {
                toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception ex) {
            // Threads without a Looper hand the toast to the main thread
            new Handler(Looper.getMainLooper()).post(new DispatchTask(msg, 9, ctx));
        }
        placeholder();
    }
}
