/*
 * Declares an abstract class with no members, so it holds no state.
 */
package app.ui;

public abstract class EmptyHolder {
}
