/*
 * Grid selection listener whose two callbacks do nothing, so selecting or clearing a grid item
 * triggers no work.
 */
package com.media.alriyadtifi;

import android.view.View;
import android.widget.AdapterView;

public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
