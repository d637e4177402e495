/*
 * Volley error callback for the category request: it prints the error and hides the activity's
 * loading indicator, leaving vodCategories untouched.
 */
package app.ui;

import com.media.alriyadtifi.HideCatActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class HideCatErrorListener implements Response.ErrorListener{

	public final HideCatActivity activity;

	public HideCatErrorListener(HideCatActivity a){
		activity=a;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		error.printStackTrace();
		activity.hideLoadingIndicator();
	}
}
