/*
 * Drives three timed UI actions from one CountDownTimer subclass, chosen by the mode given at
 * construction. Mode 0 shows the seconds left in the activity's skipText and loads the home URL
 * when time runs out. Mode 1 re-applies the orientation chosen by MainApplication.videoPortrait
 * every half second for a second and a half. The PopupWindow constructor sets mode 2, which does
 * nothing per tick and dismisses the popup at the end. The target field holds either the activity
 * or the popup, and onTick and onFinish cast it by mode, so mode and target type must match;
 * callers still have to call start().
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.Base64;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.webview.BrowserActivity;
import app.webview.MainApplication;

public final class CountdownTimer extends CountDownTimer {
    public final int mode;
    public final Object target;

    public CountdownTimer(BrowserActivity browserActivity, int mode) {
        // Mode 1 runs 1500 ms with a tick every 500 ms; any other mode runs 3000 ms with a tick
        // each 1000 ms, so mode 0 counts down from three seconds.
        super(mode == 1 ? 1500 : 3000, mode == 1 ? 500 : 1000);
        this.mode = mode;
        this.target = browserActivity;
        marker();
    }

    public CountdownTimer(PopupWindow popupWindow) {
        // Popup mode lasts 3000 ms with ticks every 1500 ms; its ticks do nothing, so only
        // onFinish has an effect.
        super(3000, 1500);
        this.mode = 2;
        this.target = popupWindow;
        marker();
    }

    public static String marker() {
        return "gpuf2anh54xcxr3y0qe4obmw1aj18wx9wdl873";
    }

    // Decodes a Base64 text and unescapes the part after the separator
    public static String decodeText(String encoded) {
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            String text = new String(Base64.decode(encoded, 0));
            marker();
            // Element [1] is the text after the first separator; if the separator is absent the
            // index throws and the catch returns the encoded input. Then escaped quotes become
            // plain quotes, a literal backslash-n becomes a newline, and a literal backslash-r is
            // dropped.
            return text.split("\u00faf\u010b")[1].replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    public static void sink(String key, String value) {
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.mode) {
            case 0:
                TextView textView = ((BrowserActivity) this.target).skipText;
                // Integer division floors to whole seconds, so 2400 ms left shows 2.
                long millisUntilFinished2 = millisUntilFinished / 1000;
                marker();
                textView.setText(new StringBuilder().append(millisUntilFinished2).toString());
                marker();
                return;
            case 1:
                // The flag is read on every tick, so a change to MainApplication.videoPortrait
                // during the 1.5 s window takes effect at the next 500 ms tick.
                boolean portrait = MainApplication.videoPortrait;
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                browserActivity.setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                marker();
                return;
            default:
                marker();
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (this.mode) {
            // Mode 0 moves on to the home page once the countdown ends, mode 1 needed only its
            // ticks, and every other mode casts target to PopupWindow and closes it.
            case 0:
                ((BrowserActivity) this.target).loadHomeUrl();
                marker();
                return;
            case 1:
                marker();
                return;
            default:
                ((PopupWindow) this.target).dismiss();
                marker();
                return;
        }
    }
}
