package app;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Consumes the SEARCH key so that it does not reach the dialog
public final class SearchKeyListener implements DialogInterface.OnKeyListener {

	public final int kind;

	public SearchKeyListener(int kind) {
		this.kind = kind;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (kind) {
			case 0:
				return keyCode == KeyEvent.KEYCODE_SEARCH;

			default:
				return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	}
}
