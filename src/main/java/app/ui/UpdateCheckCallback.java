/*
 * Handles the update check reply for UpdateFragment. A reply of "[]" shows the no-update message.
 * Any other reply marks an update as available in the fragment's views, then stores the "file"
 * field of a JSON object in apkUrl as the download address.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import org.json.JSONObject;

import com.android.volley.Response;

public final class UpdateCheckCallback implements Response.Listener {
    public final UpdateFragment updateFragment;

    @Override
    public void onResponse(Object response) {
        String packinfo = (String) response;
        try {

            // Surrounding whitespace is ignored, so " [] " counts as no update. A null reply
            // throws, and the outer catch then shows the no-update message.
            if (packinfo.trim().equals("[]")) {
                updateFragment.showNoUpdateMessage();
            } else {
                final UpdateFragment fragment = updateFragment;
                try {
                    // Each view is null-checked before use, and a failure in this block does not
                    // stop the URL parse below.
                    TextView statusText = fragment.versionText;
                    if (statusText != null) {
                        statusText.setText(fragment.getResources().getString(R.string.update_is_available));
                    }
                    View progressView = fragment.loadingLayout;
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (fragment.updateButton != null) {
                        fragment.updateButton.setVisibility(View.VISIBLE);
                        fragment.updateButton.setText(fragment.getResources().getString(R.string.update_available));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The reply must be a JSON object here. A non-empty array such as
                    // [{"file":"x"}] throws, which leaves the update button showing and apkUrl
                    // unchanged.
                    JSONObject obj = new JSONObject(packinfo);

                    String version = obj.getString("file");
                    updateFragment.apkUrl = version;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            updateFragment.showNoUpdateMessage();
            e.printStackTrace();
        }
    }

    public UpdateCheckCallback(UpdateFragment updateFragment) {
        this.updateFragment = updateFragment;
    }
}
