package app.async;

/**
 * Work that LoadTaskRunnable runs off the main thread.
 */
public interface BackgroundCall {
    Object call() throws Exception;
}
