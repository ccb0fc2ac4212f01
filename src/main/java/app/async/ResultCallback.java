/*
 * CodeDialogListener implements this, and its result is a String or null.
 */
package app.async;

/**
 * Receives a background call's result on the Handler's thread.
 */
public interface ResultCallback {
    void onResult(Object result);
}
