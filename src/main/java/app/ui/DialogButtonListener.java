/*
 * Every kind dismisses the dialog first, and only kind 9 then calls System.exit(0), which ends the
 * whole process instead of finishing an activity.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button was pressed; kind 9 (the licence notice) also ends the app.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kind == 9) {
            System.exit(0);
        }
    }
}
