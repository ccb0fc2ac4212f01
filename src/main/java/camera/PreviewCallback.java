/*
 * Receives the frames asked for by CameraController.requestPreviewFrame, which fills in handler
 * and messageId before each request.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

// Hands one preview frame to handler as Message(messageId, width, height, data).
public final class PreviewCallback implements Camera.PreviewCallback {
	public Handler handler;
	public int messageId;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// In repeating mode the camera keeps calling back, so the callback is removed at the first
		// frame; this throws if instance was never set.
		if (!CameraController.instance.oneShotPreview) {
			camera.setPreviewCallback(null);
		}
		if (handler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
			// Clearing handler limits each request to one message.
			handler = null;
		}
	}
}
