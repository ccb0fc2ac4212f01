package app;

import android.content.DialogInterface;

// Dismisses the dialog and exits the process unless keepAlive is set
public final class ExitOnClickListener implements DialogInterface.OnClickListener {

	public final boolean keepAlive;

	public ExitOnClickListener(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!keepAlive) {
			System.exit(0);
		}
	}
}
