/*
 * POST string request (Volley method 1) whose form fields are copied from
 * HideCatActivity.requestParams whenever Volley asks for them.
 */
package app.ui;

import com.media.alriyadtifi.HideCatActivity;

import java.util.HashMap;
import java.util.Map;
import app.util.MapUtils;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class HideCatRequest extends StringRequest
{
	public final HideCatActivity activity;
	
	public HideCatRequest(HideCatActivity a,String url,Response.Listener resListener,Response.ErrorListener errListener){
		super(1,url,resListener,errListener);
		activity=a;
	}
	
		@Override
		public Map<String, String> getParams()
		{
			// The map is read when the body is built, not at construction, so changes to
			// requestParams made before sending are included. A null map gives no fields.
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
		 * Matches the form-encoded body built from getParams().
		 */
		@Override
		public Map<String, String> getHeaders()
		{
			return MapUtils.singleEntryMap("Content-Type","application/x-www-form-urlencoded");
		}
}
