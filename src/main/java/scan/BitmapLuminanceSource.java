/*
 * Converts an Android Bitmap into the grey bytes ZXing reads, all at once in the constructor.
 * getRow and getMatrix then serve that single array.
 */
package scan;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

// Grey levels of a bitmap, one byte per pixel; transparent pixels count as white.
public final class BitmapLuminanceSource extends LuminanceSource {
	public final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int alpha = (pixel >>> 24) & 0xff;
			int red = (pixel >> 16) & 0xff;
			int green = (pixel >> 8) & 0xff;
			int blue = pixel & 0xff;
			// Green counts twice: an opaque pixel (255, 128, 0) gives (255 + 256 + 0) / 4 = 127.
			int grey = (red + 2 * green + blue) / 4;
			// Blends toward white by alpha: grey 127 stays 127 at alpha 255 and becomes (0 + 255 *
			// 255) / 255 = 255 at alpha 0.
			luminances[i] = (byte) ((grey * alpha + 255 * (255 - alpha)) / 255);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Rows are stored back to back with no padding, so row y starts at index y * width.
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// The array itself is returned, not a copy, so callers must not change it.
		return luminances;
	}
}
