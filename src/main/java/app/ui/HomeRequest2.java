package app.ui;

import com.media.alriyadtifi.HomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that posts HomeActivity.updateParams as form fields.
 */
public final class HomeRequest2 extends b1.l
{
	public final HomeActivity activity;

	public HomeRequest2(HomeActivity a,String url,a1.s_2.b_2 resListener,a1.s_2.a_2 errListener){
		super(1,url,resListener,errListener);
		activity=a;
	}

	/**
	 * Returns null when updateParams is unset; otherwise a copy made on each call.
	 */
	@Override
	public Map<String, String> x()
	{
		if(activity.updateParams==null){
			return null;
		}else{
			Map<String, String> params = new HashMap<String, String>();
			for(String key:activity.updateParams.keySet()){
				params.put(key, activity.updateParams.get(key));
			}
			return params;
		}
	}
	
	/**
	 * Marks the body as form-encoded to match x().
	 */
	@Override
	public Map<String, String> v()
	{
		return a7.c_2.i("Content-Type","application/x-www-form-urlencoded");
	}
}
