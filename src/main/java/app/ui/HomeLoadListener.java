package app.ui;

import android.os.Handler;

import com.media.alriyadtifi.HomeActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error callback that resets HomeActivity.retryCount to 0 and runs autoRetryRunner 1000 ms
 * later, on a Handler bound to the calling thread's looper.
 */
public final class HomeLoadListener implements Response.ErrorListener{

	public final HomeActivity activity;

	public HomeLoadListener(HomeActivity a){
		activity=a;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		activity.retryCount=0;
		final Handler handler=new Handler();
		final int delay=1000;
		handler.postDelayed(activity.autoRetryRunner,delay);
	}
}
