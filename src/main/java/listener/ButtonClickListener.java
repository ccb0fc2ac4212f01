/*
 * One listener class serves three scanner buttons, and kind picks the action each instance
 * performs on FlashlightActivity.
 */
package listener;

import android.content.Intent;
import android.view.View;

import scanner.activity.FlashlightActivity;

// 0 = pick a picture to decode, 1 = toggle the flash, 2 = close the scanner.
public final class ButtonClickListener implements View.OnClickListener {
	public final FlashlightActivity activity;
	public final int kind;

	public ButtonClickListener(FlashlightActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onClick(View view) {
		switch (kind) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The picked image returns to the activity under request code 100.
				activity.startActivityForResult(intent, 100);
				break;
			case 1:
				// The flag is flipped before updateFlash is called, so that call sees the new
				// state.
				activity.flashOn = !activity.flashOn;
				activity.updateFlash();
				break;
			case 2:
				activity.finish();
				break;
		}
	}
}
