/*
 * Volley success handler that fills the home screen's scrolling info line and its email and phone
 * fields from a JSON object.
 */
package app.ui;

import android.widget.TextView;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import org.json.JSONObject;

import com.android.volley.Response;

public final class ContactInfoCallback implements Response.Listener {
    public final HomeActivity activity;

    public ContactInfoCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        try {
            final TextView scrollTextView = activity.findViewById(R.id.scrollText);
            // Marquee scrolling in a TextView runs only while the view is selected, if its layout
            // enables marquee ellipsizing.
            scrollTextView.setSelected(true);

            final TextView emailContact = activity.findViewById(R.id.email_con);
            final TextView phoneContact = activity.findViewById(R.id.phone_con);

            // getString throws when a key is missing, and the catch skips the remaining setters.
            // For example, a reply without "email" has already set the info text but leaves the
            // email and phone fields unchanged.
            scrollTextView.setText(response.getString("info"));
            emailContact.setText(response.getString("email"));
            phoneContact.setText(response.getString("phone"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
