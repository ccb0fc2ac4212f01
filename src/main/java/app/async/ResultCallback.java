package app.async;

/**
 * Receives a BackgroundCall's result on the Handler's thread.
 */
public interface ResultCallback {
    void onResult(Object result);
}
