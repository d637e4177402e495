/*
 * Volley error callback that only prints the error's stack trace.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PrintStackTraceErrorListener implements Response.ErrorListener{

	@Override
	public void onErrorResponse(VolleyError error)
	{
		error.printStackTrace();
	}
}
