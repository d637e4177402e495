/*
 * Runnable whose run method does nothing when it is posted or called.
 */
package com.media.alriyadtifi;

public final class DelayedRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
