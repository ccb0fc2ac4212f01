package app;

/**
 * Pairs a fixed integer code with a label that can be changed.
 */
public final class ValueHolder {

	public String label;

	public final int code;

	public ValueHolder(int code) {
		this.code = code;
	}
}
