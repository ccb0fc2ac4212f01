package result;

// A possible QR point, in screen pixels relative to the top-left of the framing rect.
public final class ScanPoint {
	public final float x;
	public final float y;

	public ScanPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
