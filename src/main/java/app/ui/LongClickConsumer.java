/*
 * Returning true for every press marks it as handled, so the web view's own long-press handling,
 * such as text selection, never starts.
 */
package app.ui;

import android.view.View;

/**
 * Swallows long presses on the web view (mode 0: X5, 1: system).
 */
public final class LongClickConsumer implements View.OnLongClickListener {

    public final int mode;

    public LongClickConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
