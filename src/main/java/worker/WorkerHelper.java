/*
 * Tracks one download thread in a volatile field. reset() reads the field once, clears it, then
 * interrupts the thread it read, and does nothing more when the field is null.
 */
package worker;

/**
 * The running file download: reset() stops it.
 */
public abstract class WorkerHelper {

    public static volatile Thread worker;

    public static void reset() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
        }
    }
}
