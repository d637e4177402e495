/*
 * Lets every key through the grid. Back presses reach the nested switch but do nothing there, and
 * onKey returns false on every path, so the view's default handling still runs.
 */
package com.media.alriyadtifi.M3uVod;

import android.view.KeyEvent;
import android.view.View;

public final class ChannelKeyListener implements View.OnKeyListener {
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:

				switch (event.getAction()) {

					case KeyEvent.ACTION_UP:

					//user presses back, ignore
					case KeyEvent.ACTION_DOWN:
						break;
				}
				break;
		}
		return false;
	}
}
