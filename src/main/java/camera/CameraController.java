/*
 * Opens the device camera and passes its preview frames and auto focus results to a caller's
 * Handler, one message per request. The Camera is a static field shared by all instances and is
 * opened by the first startPreview. requestPreviewFrame and requestAutoFocus do nothing until
 * startPreview has set previewing. PreviewCallback reads oneShotPreview through the static
 * instance, so instance must be set before the first frame arrives.
 */
package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraController {
	public static CameraController instance;
	public static Camera camera;

	public final Context context;
	public final PreviewCallback previewCallback = new PreviewCallback();
	public final FocusCallback focusCallback = new FocusCallback();
	public boolean previewing;
	// true: frames are requested with setOneShotPreviewCallback, false: with setPreviewCallback
	public boolean oneShotPreview;

	public CameraController(Context context) {
		this.context = context;
		this.oneShotPreview = true;
	}

	public void startPreview(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() returns null when the device has no back camera; that case becomes an
			// IOException so callers fail in one way.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
		previewing = true;
	}

	// The square scan area, three quarters of the shorter screen side, centred on the screen.
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Example: on a 1080×1920 screen, side = 1080*3/4 = 810, left = 135 and top = 555, which
		// gives the rect (135, 555, 945, 1365). It returns null when there is no camera or the
		// screen size is not positive.
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	public void requestPreviewFrame(Handler handler, int messageId) {
		if (camera != null && previewing) {
			previewCallback.handler = handler;
			previewCallback.messageId = messageId;
			// Each request overwrites the handler and id of the one before. A one-shot callback
			// fires once, while the repeating one is removed by PreviewCallback on its first
			// frame.
			if (oneShotPreview) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	public void requestAutoFocus(Handler handler, int messageId) {
		if (camera != null && previewing) {
			focusCallback.handler = handler;
			focusCallback.messageId = messageId;
			try {
				camera.autoFocus(focusCallback);
			} catch (RuntimeException e) {
				// Cameras without auto focus refuse the call.
				focusCallback.handler = null;
			}
		}
	}
}
