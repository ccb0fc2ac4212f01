/*
 * When run, shows the stored message as a long toast on the given activity.
 */
package ui;

import android.app.Activity;
import android.widget.Toast;

// Runnable showing a long toast message on the Activity
public final class ToastRunnable implements Runnable {

	public final int mode;
	public final Activity activity;
	public final String message;

	public ToastRunnable(Activity activity, String message, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		// Mode 0 and every other value take the same path.
		switch (mode) {

			case 0:
				Toast.makeText(activity, this.message, Toast.LENGTH_LONG).show();
				break;

			default:
				Toast.makeText(activity, this.message, Toast.LENGTH_LONG).show();

		}
	}
}
