/*
 * Builds the platform AlertDialog from a DialogParams and handles list-item taps itself.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * The platform AlertDialog that DialogBuilder makes; a tap on a list item goes to the item
 * listener and closes the dialog.
 */
public final class PermissionDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    public final DialogParams params;

    public PermissionDialog(DialogParams params) {
        super(params.context);
        this.params = params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // itemListener must be set whenever items are shown, because a tap calls it with the
        // tapped position as its which argument before the dialog closes.
        params.itemListener.onClick(this, position);
        dismiss();
    }
}
