/*
 * Handles the change-password button of the parental control screen. Both fields must hold text,
 * and the current field must equal AppConfig.parentPassword exactly. The trimmed new password is
 * then saved under "portalpass" in the "Preferences" store and copied into
 * AppConfig.parentPassword, so later checks use it at once.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.media.alriyadtifi.R;
import app.common.StringUtils;

/**
 * OnClickListener for changing the parental-control password.
 * Checks the current password, saves the new password, and shows a toast.
 */
public final class ParentPasswordClick implements View.OnClickListener {
    public final ParentalControlFragment owner;
    public ParentPasswordClick(ParentalControlFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View v) {
        String informdMsg;
        // Empty fields are rejected; StringUtils.isBlank is applied as a second test on each field.
        if (owner.parentPassField.getText().toString().equals("") || StringUtils.isBlank(owner.parentPassField)
                || owner.newPassField.getText().toString().equals("") || StringUtils.isBlank(owner.newPassField)) {
            informdMsg = owner.getResources().getString(R.string.field_cannot_empty);
            Toast.makeText(owner.getActivity(), informdMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The entered current password is compared untrimmed, while the new one is trimmed before
        // saving, so a new entry of "abc " is stored as "abc".
        if ((owner.parentPassField.getText().toString()).equals(AppConfig.parentPassword)) {
            SharedPreferences.Editor editor = owner.getActivity().getSharedPreferences("Preferences", 0).edit();
            editor.putString("portalpass", owner.newPassField.getText().toString().trim());
            editor.commit();
            AppConfig.parentPassword = owner.newPassField.getText().toString().trim();
            informdMsg = owner.getResources().getString(R.string.password_updated_successfully);
        } else {
            informdMsg = owner.getResources().getString(R.string.enter_correct_parent_password);
            // A wrong password shows a long toast and returns; success falls through to the short
            // toast below.
            Toast.makeText(owner.getActivity(), informdMsg, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(owner.getActivity(), informdMsg, Toast.LENGTH_SHORT).show();
    }
}
