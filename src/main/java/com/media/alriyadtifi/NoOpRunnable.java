/*
 * Runnable with an empty body, which UiVisibilityListener posts after a delay.
 */
package com.media.alriyadtifi;

public final class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    }
}
