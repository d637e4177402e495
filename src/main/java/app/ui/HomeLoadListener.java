package app.ui;

import android.os.Handler;

import com.media.alriyadtifi.HomeActivity;

public final class HomeLoadListener implements a1.s_2.a_2{

	public final HomeActivity activity;

	public HomeLoadListener(HomeActivity a){
		activity=a;
	}

	/**
	 * On any error, resets retryCount and runs autoRetryRunner after one second.
	 */
	@Override
	public void a(a1.u_2 error)
	{
		activity.retryCount=0;
		// A no-arg Handler posts to the calling thread's Looper.
		final Handler handler=new Handler();
		final int delay=1000;
		handler.postDelayed(activity.autoRetryRunner,delay);
	}
}
