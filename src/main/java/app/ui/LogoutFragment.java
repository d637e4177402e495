/*
 * Settings page that shows whether the user is logged in and offers a logout button. It inflates a
 * TV, tablet or phone layout and hides every control. It then reveals controls based on the login
 * mode saved in "mainAppPref" and the matching auth flag in "loginauthprefs". Logging out clears
 * "loginauthprefs" and restarts HomeActivity in a fresh task.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

public class LogoutFragment extends Fragment {
    public DisplayMetrics displayMetrics;
    public TextView loginMessageView;
    public boolean isTablet;
    public Button logoutButton;
    public TextView regDateView, expiryDateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The TV check runs first, so a TV whose isTablet resource is true still gets the TV
        // layout.
        boolean isTV = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);
        if (isTV) {
            view = inflater.inflate(R.layout.fragment_logout_tv,
                    container, false);
        } else if (isTablet) {
            view = inflater.inflate(R.layout.fragment_logout,
                    container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_logout_mobile,
                    container, false);
        }

        regDateView = view.findViewById(R.id.reg_date);
        expiryDateView = view.findViewById(R.id.expiry_date);

        logoutButton = view.findViewById(R.id.login_logout_btn);
        loginMessageView = view.findViewById(R.id.login_message);
        // Every control starts hidden, and the branches below reveal only what applies. When
        // logged out, only the login message appears.
        logoutButton.setVisibility(View.GONE);
        loginMessageView.setVisibility(View.GONE);

        regDateView.setVisibility(View.GONE);
        expiryDateView.setVisibility(View.GONE);

        // A missing mode key counts as PIN mode, and any value other than "PIN_TYPE" counts as
        // username mode.
        final String pinOrUserName = getActivity().getSharedPreferences("mainAppPref",
                Context.MODE_PRIVATE).getString("isUsernameOrPin", "PIN_TYPE");
        if (pinOrUserName.equals("PIN_TYPE")) {
            final SharedPreferences authprefs1 = getActivity().getSharedPreferences(
                    "loginauthprefs", Context.MODE_PRIVATE);
            // "no" is the not-logged-in marker. Any other stored value, even an empty string,
            // counts as logged in.
            final String authprefs = authprefs1.getString("pinauth", "no");

            if (!authprefs.equals("no")) {
                logoutButton.setVisibility(View.VISIBLE);
                loginMessageView.setVisibility(View.GONE);
                regDateView.setVisibility(View.VISIBLE);
                expiryDateView.setVisibility(View.VISIBLE);
                // In PIN mode the expiry text comes from AppConfig, and the registration date view
                // keeps whatever text the layout gives it.
                expiryDateView.setText(AppConfig.expiryDate);
            } else {
                logoutButton.setVisibility(View.GONE);
                loginMessageView.setVisibility(View.VISIBLE);
            }
        } else {
            final SharedPreferences authprefs1 = getActivity().getSharedPreferences(
                    "loginauthprefs", Context.MODE_PRIVATE);
            final String authprefs = authprefs1.getString("usernameauth", "no");

            if (!authprefs.equals("no")) {
                logoutButton.setVisibility(View.VISIBLE);
                loginMessageView.setVisibility(View.GONE);
                regDateView.setVisibility(View.VISIBLE);
                expiryDateView.setVisibility(View.VISIBLE);
                // In username mode both dates are looked up under the current AppConfig.serverUrl
                // as the key. A URL with no stored entry shows "n/a".
                String regDate = getActivity().getSharedPreferences(
                        "M3URegPreferences", Context.MODE_PRIVATE).getString(AppConfig.serverUrl, "n/a");
                regDateView.setText(regDate);

                String expDate = getActivity().getSharedPreferences(
                        "M3UPreferences", Context.MODE_PRIVATE).getString(AppConfig.serverUrl, "n/a");
                expiryDateView.setText(expDate);

            } else {
                logoutButton.setVisibility(View.GONE);
                loginMessageView.setVisibility(View.VISIBLE);
            }
        }

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    final SharedPreferences login_code_prefs = getActivity().getSharedPreferences(
                            "loginauthprefs", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor spe = login_code_prefs
                            .edit();
                    // clear removes every key in "loginauthprefs", so both the PIN and the
                    // username auth flags are dropped together.
                    spe.clear();
                    spe.apply();

                    final Intent serverListIntent = new Intent(getActivity(),
                            HomeActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so the back key cannot
                    // return to screens from the logged-in session.
                    serverListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(serverListIntent);
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
