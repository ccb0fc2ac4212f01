/*
 * Routes a click on one of a CustomDialog's two buttons to that dialog's stored listener, then
 * dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {

    public final int buttonIndex;
    public final CustomDialog owner;

    public ButtonClickListener(CustomDialog owner, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.owner = owner;
    }

    /**
     * Calls the listener with the dialog as source and which-value 0, then dismisses even when no
     * listener is set; if the listener throws, dismiss is skipped and the exception is dropped.
     */
    private void handleAction(DialogInterface.OnClickListener listener) {
        try {
            if (listener != null) {
                listener.onClick(owner, 0);
            }
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Index 0 means the positive button; any other index, such as the 1 used for cancel, goes
        // to the negative listener.
        if (buttonIndex == 0) {
            handleAction(owner.positiveListener);
        } else {
            handleAction(owner.negativeListener);
        }
    }
}
