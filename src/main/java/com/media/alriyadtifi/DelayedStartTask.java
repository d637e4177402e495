/*
 * Runnable whose run method does nothing when it executes.
 */
package com.media.alriyadtifi;

public final class DelayedStartTask implements Runnable {
  @Override public void run() {
  }
}
