/*
 * Decodes camera preview frames for CaptureHandler on a looper thread of its own. run() creates
 * handler and then releases the latch, so handler may be used only after latch.await() returns.
 * Each message 1 crops the frame to the framing rect, tries one QR read and always replies to
 * CaptureHandler with a success or a failure message. During the read, ZXing reports candidate
 * points through foundPossibleResultPoint, which scales them to screen pixels using scaleX and
 * scaleY as set for that frame.
 */
package capture;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import camera.CameraController;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

// Decodes preview frames on its own looper.
// Messages: 1 = decode (obj byte[] NV21, arg1 width, arg2 height), 2131230883 = quit.
public final class DecodeThread extends Thread implements Handler.Callback, ResultPointCallback {
	public final CaptureHandler captureHandler;
	public final CountDownLatch latch = new CountDownLatch(1);
	public Handler handler;

	public final QRCodeReader reader = new QRCodeReader();
	public final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	// Screen pixels per frame pixel of the frame being decoded, for the possible points.
	public float scaleX;
	public float scaleY;

	public DecodeThread(CaptureHandler captureHandler) {
		this.captureHandler = captureHandler;
		// Putting this object under NEED_RESULT_POINT_CALLBACK is how the reader reaches
		// foundPossibleResultPoint while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper(), this);
		latch.countDown();
		Looper.loop();
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == 1) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == 2131230883) {
			Looper.myLooper().quit();
		}
		return true;
	}

	public void decode(byte[] data, int width, int height) {
		Result result = null;
		Rect rect = CameraController.instance.getFramingRect();
		if (rect != null && data != null) {
			// The preview fills the screen, so the framing rect is scaled from screen to frame size.
			DisplayMetrics metrics = CameraController.instance.context.getResources().getDisplayMetrics();
			// Example: with a screen 1080 wide, a frame 1280 wide and rect.left 180, this gives
			// 180 * 1280 / 1080 = 213 after integer division; the max and min keep the crop inside
			// the frame.
			int left = Math.max(0, rect.left * width / metrics.widthPixels);
			int top = Math.max(0, rect.top * height / metrics.heightPixels);
			int right = Math.min(width, rect.right * width / metrics.widthPixels);
			int bottom = Math.min(height, rect.bottom * height / metrics.heightPixels);
			// An empty or inverted crop, or a buffer shorter than one luminance plane of width *
			// height bytes, skips the read but still sends a failure, so CaptureHandler keeps
			// requesting frames.
			if (right > left && bottom > top && data.length >= width * height) {
				// Example: a rect from 180 to 900 crops frame columns 213 to 1066, so scaleX = 720
				// / 853 ≈ 0.844, and a point at x 100 inside the crop maps to 84.4 screen pixels
				// from the rect's left edge.
				scaleX = (float) rect.width() / (right - left);
				scaleY = (float) rect.height() / (bottom - top);
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
				try {
					result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
				} catch (ReaderException e) {
					result = null;
				} finally {
					// The reset is in finally so that the reader's state is cleared after a failed
					// read as well as a successful one.
					reader.reset();
				}
			}
		}
		// Exactly one reply goes back for every decode call, and that reply is what drives the
		// next frame request.
		if (result != null) {
			Message.obtain(captureHandler, 2131230863, result).sendToTarget();
		} else {
			Message.obtain(captureHandler, 2131230862).sendToTarget();
		}
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		ResultPoint scanPoint = new ResultPoint(point.getX() * scaleX, point.getY() * scaleY);
		Message.obtain(captureHandler, 2, scanPoint).sendToTarget();
	}
}
