package app.ui;

import com.media.alriyadtifi.HideCatActivity;

public final class HideCatErrorListener implements a1.s_2.a_2{

	public final HideCatActivity activity;

	public HideCatErrorListener(HideCatActivity a){
		activity=a;
	}

	/**
	 * Logs and hides the indicator; seriesCategories is left as it was.
	 */
	@Override
	public void a(a1.u_2 error)
	{
		error.printStackTrace();
		activity.hideLoadingIndicator();
	}
}
