/*
 * Holds one static ThreadLocal, which gives each thread its own value.
 */
package color;

/**
 * Per-thread scratch array for a colour's XYZ components.
 */
public abstract class ColorConverter {
    public static final ThreadLocal scratch = new ThreadLocal();
}
