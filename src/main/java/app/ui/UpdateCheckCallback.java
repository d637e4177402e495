package app.ui;

import android.view.View;
import android.widget.TextView;

import com.media.alriyadtifi.R;

import org.json.JSONObject;

import app.common.HttpRequests;

/**
 * Handles the update-check reply: a body of "[]" means no update; anything else is read as a JSON
 * object with the download link under "file".
 */
public final class UpdateCheckCallback implements HttpRequests.ResponseListener {
    public final UpdateCheckFragment updateFragment;

    @Override
    public void onResponse(Object response) {
        String packinfo = (String) response;
        try {

            // A null response throws here and is reported as no update by the outer catch.
            if (packinfo.trim().equals("[]")) {
                updateFragment.showNoUpdateMessage();
            } else {
                final UpdateCheckFragment fragment = updateFragment;
                // UI updates are guarded separately, so a missing view or a detached fragment does
                // not stop reading the link.
                try {
                    TextView statusText = fragment.statusText;
                    if (statusText != null) {
                        statusText.setText(fragment.t().getString(R.string.update_is_available));
                    }
                    View progressView = fragment.progressView;
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (fragment.updateButton != null) {
                        fragment.updateButton.setVisibility(View.VISIBLE);
                        fragment.updateButton.setText(fragment.t().getString(R.string.update_available));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(packinfo);

                    // When "file" is absent, apkUrl keeps its earlier value while the button still
                    // shows an update as available.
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

    public UpdateCheckCallback(UpdateCheckFragment updateFragment) {
        this.updateFragment = updateFragment;
    }
}
