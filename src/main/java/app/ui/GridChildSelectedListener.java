package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildSelectedListener;

/** Selection listener of the home rows; selecting a row item does nothing. */
public final class GridChildSelectedListener implements OnChildSelectedListener {
    /**
     * No body: selecting a row item triggers nothing.
     */
    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
    }
}
