package app.ui;

import com.media.alriyadtifi.HideCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that posts HideCatActivity.requestParams as form fields.
 */
public final class HideCatRequest extends b1.l
{
	public final HideCatActivity activity;
	
	public HideCatRequest(HideCatActivity a,String url,a1.s_2.b_2 resListener,a1.s_2.a_2 errListener){
		super(1,url,resListener,errListener);
		activity=a;
	}
	
		/**
		 * Returns null when no params are set; otherwise a copy taken when the request asks for
		 * it.
		 */
		@Override
		public Map<String, String> x()
		{
			if(activity.requestParams==null){
				return null;
			}else{
				Map<String, String> params = new HashMap<String, String>();
				for(String key:activity.requestParams.keySet()){
					params.put(key, activity.requestParams.get(key));
				}
				return params;
			}
		}

		/**
		 * Matches the form-encoded body built from x().
		 */
		@Override
		public Map<String, String> v()
		{
			return a7.c_2.i("Content-Type","application/x-www-form-urlencoded");
		}
}
