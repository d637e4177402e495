/*
 * Runnable whose run does nothing; the class also holds a static message string.
 */
package app.ui;

public final class StringHolderRunnable implements Runnable {
    public static String message;

    public StringHolderRunnable() {
    }

    @Override
    public final void run() {
    }
}
