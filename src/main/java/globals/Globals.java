/*
 * Holds one static int that any code may read or write; it starts at zero.
 */
package globals;

public abstract class Globals {
    public static int value;
}
