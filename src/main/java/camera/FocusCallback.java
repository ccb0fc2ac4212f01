/*
 * Carries the handler and message id that CameraController.requestAutoFocus stores before each
 * focus request.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

// Posts the auto focus result (a Boolean) to handler after a pause, once.
public final class FocusCallback implements Camera.AutoFocusCallback {
	public Handler handler;
	public int messageId;

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			handler.sendMessageDelayed(handler.obtainMessage(messageId, success), 1500L);
			// Later callbacks stay silent until requestAutoFocus supplies a new handler.
			handler = null;
		}
	}
}
