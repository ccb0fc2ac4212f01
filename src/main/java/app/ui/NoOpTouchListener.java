/*
 * Touch listener that never consumes an event: onTouch returns false in every mode, so touches
 * always go on to the view's own handling.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

    public final int mode;

    public NoOpTouchListener(int mode) {

        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }
}
