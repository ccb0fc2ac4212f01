/*
 * Carries the texts and listeners for one dialog from DialogBuilder to PermissionDialog. Only the
 * context is fixed at construction; every other field stays null until it is assigned.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What DialogBuilder puts in the dialog.
 */
public final class DialogParams {

    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemListener;
    public DialogInterface.OnCancelListener cancelListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
