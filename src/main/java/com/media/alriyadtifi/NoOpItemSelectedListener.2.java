/*
 * Implements AdapterView.OnItemSelectedListener with empty callbacks, so a view given this
 * listener ignores every selection change.
 */
package com.media.alriyadtifi;

import android.view.View;
import android.widget.AdapterView;

// OnItemSelectedListener that does nothing
public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // No operation
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // No operation
    }
}
