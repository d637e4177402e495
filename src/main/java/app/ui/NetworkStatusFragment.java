/*
 * Settings page that shows the network type and connection status, with buttons to recheck and to
 * open the system Wi-Fi settings. It inflates a TV, tablet or phone layout and fills the labels
 * through updateNetworkStatus when the view is created. A recheck hides the labels behind a
 * progress bar for two seconds before refreshing them. D-pad left on either button, and D-pad up
 * on the check button, sends focus back to the host SettingActivity's list.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;
import com.media.alriyadtifi.SettingActivity;

public class NetworkStatusFragment extends Fragment {
    /**
     * Request code passed when the Wi-Fi settings screen is launched.
     */
    public final static int DEFAULT_STATE = 0;
    /**
     * Last type label shown. It starts empty and keeps its previous value when the active network
     * is neither Wi-Fi nor Ethernet.
     */
    public String networkType = "";
    /**
     * Last status label shown, holding either the connected or the not connected string.
     */
    public String networkStatus = "";
    public TextView netStatusView;
    public TextView netTypeView;
    public ProgressBar progressBar;
    public boolean isTablet;
    public Button checkNetworkButton, openNetworkButton;
    public ImageView netIconView;

    public DisplayMetrics displayMetrics;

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
            view = inflater.inflate(R.layout.fragment_fragment_wifi_tv,
                    container, false);
        } else if (isTablet) {
            view = inflater.inflate(R.layout.fragment_fragment_wifi,
                    container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_fragment_wifi_mobile,
                    container, false);
        }

        netStatusView = view.findViewById(R.id.net_status);
        netTypeView = view.findViewById(R.id.net_type);
        netIconView = view.findViewById(R.id.net_iv);
        progressBar = view.findViewById(R.id.main_progress);
        checkNetworkButton = view.findViewById(R.id.check_network_btn);
        openNetworkButton = view.findViewById(R.id.open_network_btn);


        checkNetworkButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, int keyCode, final KeyEvent event) {
                // The cast means this fragment must be hosted by SettingActivity for the key
                // handling to work. Returning false lets the key event continue its normal focus
                // movement after the list is focused.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) NetworkStatusFragment.this.getActivity()).requestListFocus();
                }
                // Only the check button also reacts to D-pad up; the open button handles left
                // only.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) NetworkStatusFragment.this.getActivity()).requestListFocus();
                }
                return false;
            }
        });


        openNetworkButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) NetworkStatusFragment.this.getActivity()).requestListFocus();
                }
                return false;
            }
        });


        // The labels are filled once here, before any button is pressed.
        updateNetworkStatus();

        checkNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    netStatusView.setVisibility(View.INVISIBLE);
                    netTypeView.setVisibility(View.INVISIBLE);
                    netIconView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    // The Handler posts to the main thread's looper, so the views can be updated
                    // in run. The status is read when the 2000 ms delay ends, not when the button
                    // is pressed.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Catching here keeps a failure during the delayed refresh from
                            // throwing on the main thread.
                            try {
                                updateNetworkStatus();
                                netStatusView.setVisibility(View.VISIBLE);
                                netTypeView.setVisibility(View.VISIBLE);
                                netIconView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        openNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                try {
                    // If no activity handles the Wi-Fi settings intent, the exception is only
                    // printed.
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, DEFAULT_STATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets the type label and icon from the active network, for Wi-Fi or Ethernet only. The status
     * counts as connected when any network from getAllNetworkInfo is CONNECTED, not only the
     * active one.
     */
    public final void updateNetworkStatus() {
        try {
            final NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = getResources().getString(R.string.wifi);
                    netIconView.setBackgroundResource(R.drawable.wifi_net);
                }
                // The two checks are separate ifs, but a network has a single type, so at most one
                // of them matches.
                if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = getResources().getString(R.string.ethernet_wire);
                    netIconView.setBackgroundResource(R.drawable.ethernet_net);
                }
            }
            final Context context = getActivity();
            boolean connected = false;
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    final NetworkInfo[] netInfoArray = connectivityManager
                            .getAllNetworkInfo();
                    if (netInfoArray != null) {
                        // For example, with Wi-Fi connected and Ethernet disconnected, the loop
                        // stops at Wi-Fi and the status reads connected.
                        for (NetworkInfo netInfo : netInfoArray) {
                            if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                                connected = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connected) {
                networkStatus = getResources().getString(R.string.connected);
            } else {
                networkStatus = getResources().getString(R.string.not_connected);
            }

            // Both labels are written at the end. An exception earlier in the outer try skips both
            // writes and leaves the old text in place.
            netStatusView.setText(networkStatus);
            netTypeView.setText(networkType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
