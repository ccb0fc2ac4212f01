/*
 * Turns the filled-in DialogParams into a PermissionDialog. Callers set fields on params and then
 * call create, which reads them only at that moment, so changes made after create do not reach the
 * dialog.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dialog.DialogParams;
import dialog.PermissionDialog;

/**
 * Builds a platform AlertDialog from its params.
 */
public final class DialogBuilder {

    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public PermissionDialog create() {
        PermissionDialog dialog = new PermissionDialog(params);
        dialog.setTitle(params.title);
        // The message, each button and the list are added only when their text or items are set,
        // while the title is always passed, even when null.
        if (params.message != null) {
            dialog.setMessage(params.message);
        }
        if (params.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        }
        if (params.items != null) {
            ListView list = new ListView(params.context);
            list.setAdapter(new ArrayAdapter<CharSequence>(params.context, android.R.layout.simple_list_item_1, params.items));
            // Item taps go to the dialog itself, so what a tap does is decided in
            // PermissionDialog, not here.
            list.setOnItemClickListener(dialog);
            dialog.setView(list);
        }
        // This is set every time, so a null cancelListener leaves cancelling with no callback.
        dialog.setOnCancelListener(params.cancelListener);
        return dialog;
    }
}
