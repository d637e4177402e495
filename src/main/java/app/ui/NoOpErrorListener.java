/*
 * Volley error callback that ignores every error.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener{

	@Override
	public void onErrorResponse(VolleyError error)
	{
		//no action
	}
}
