/*
 * Hands a Volley string reply unchanged to a new ParseResponseTask of the home activity, started
 * with execute; a failure to start it is only printed.
 */
package com.media.alriyadtifi;

import com.android.volley.Response;

public final class TaskLaunchCallback implements Response.Listener {
    public final HomeActivity activity;

    @Override
    public final void onResponse(Object result) {
        String response = (String) result;

        try {
            this.activity.new ParseResponseTask().execute(new String[]{response});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public TaskLaunchCallback(HomeActivity activity) {
        this.activity = activity;
    }
}
