/*
 * Runs a QR scan for FlashlightActivity. The constructor starts a DecodeThread, waits until that
 * thread's handler exists, then asks the camera for one preview frame and one auto-focus. Each
 * failed decode requests the next frame, and each finished auto-focus requests another while state
 * is 1. The first success sets state to 2 and sends the text to the activity's webViewHandler,
 * which stops both loops; possible points go to the viewfinder as they arrive.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.CameraController;

import com.google.zxing.Result;

import scanner.activity.FlashlightActivity;

// Runs the scan loop on the main thread. Messages: 1 = auto focus done, 2 = possible point
// (obj ResultPoint), 2131230863 = decode succeeded (obj Result), 2131230862 = decode failed.
public final class CaptureHandler extends Handler {
	public final FlashlightActivity activity;
	public final DecodeThread decodeThread;
	// 1 = decoding preview frames, 2 = decoded, 3 = done
	public int state;

	public CaptureHandler(FlashlightActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this);
		decodeThread.start();
		try {
			// Without this wait decodeThread.handler could still be null when it is passed to
			// requestPreviewFrame below.
			decodeThread.latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		state = 1;
		CameraController.instance.requestPreviewFrame(decodeThread.handler, 1);
		CameraController.instance.requestAutoFocus(this, 1);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 1:
				if (state == 1) {
					CameraController.instance.requestAutoFocus(this, 1);
				}
				break;
			case 2:
				if (activity.viewfinder != null) {
					activity.viewfinder.points.add(message.obj);
				}
				break;
			case 2131230863:
				if (state == 1) {
					// Leaving state 1 at once makes any success or failure message already in the
					// queue do nothing.
					state = 2;
					Message textMessage = Message.obtain();
					textMessage.what = 101;
					textMessage.obj = ((Result) message.obj).getText();
					activity.webViewHandler.sendMessage(textMessage);
				}
				break;
			case 2131230862:
				if (state == 1) {
					CameraController.instance.requestPreviewFrame(decodeThread.handler, 1);
				}
				break;
		}
	}
}
