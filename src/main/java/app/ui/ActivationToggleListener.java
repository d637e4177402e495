/*
 * Switches the home screen's activation form between two modes on each click, using the button's
 * own label to record which mode is showing.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

public final class ActivationToggleListener implements View.OnClickListener {
    public final HomeActivity activity;

    public ActivationToggleListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the label reads the "activate with up" text, the up layout is shown, the PIN field
        // hidden and the label flips. Any other label takes the else branch and restores the PIN
        // field.
        if (activity.alterButton.getText().toString().equals(activity.getResources().getString(R.string.activate_with_up))) {
            activity.upLayout.setVisibility(View.VISIBLE);
            activity.pinEt.setVisibility(View.INVISIBLE);
            activity.alterButton.setText(activity.getResources().getString(R.string.activate_with_pin));
        } else {
            activity.upLayout.setVisibility(View.INVISIBLE);
            activity.pinEt.setVisibility(View.VISIBLE);
            activity.alterButton.setText(activity.getResources().getString(R.string.activate_with_up));
        }
    }
}
