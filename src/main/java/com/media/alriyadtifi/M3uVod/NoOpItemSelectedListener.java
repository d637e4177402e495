/*
 * Implements AdapterView.OnItemSelectedListener with empty handlers, so selection changes on the
 * view it is attached to do nothing.
 */
package com.media.alriyadtifi.M3uVod;

import android.view.View;
import android.widget.AdapterView;

public class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
