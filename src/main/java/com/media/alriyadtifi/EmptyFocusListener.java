/*
 * Focus-change listener whose callback ignores every focus change it receives.
 */
package com.media.alriyadtifi;

import android.view.View;

public final class EmptyFocusListener implements View.OnFocusChangeListener {
  public void onFocusChange(View v, boolean hasFocus) {}
}
