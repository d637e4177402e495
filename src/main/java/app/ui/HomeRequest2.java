/*
 * POST string request (Volley method 1) whose form fields are copied from
 * HomeActivity.updateParams when Volley builds the body.
 */
package app.ui;

import com.media.alriyadtifi.HomeActivity;

import java.util.HashMap;
import java.util.Map;
import app.util.MapUtils;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class HomeRequest2 extends StringRequest
{
	public final HomeActivity activity;

	public HomeRequest2(HomeActivity a,String url,Response.Listener resListener,Response.ErrorListener errListener){
		super(1,url,resListener,errListener);
		activity=a;
	}

	@Override
	public Map<String, String> getParams()
	{
		// Because the copy happens at this point, edits to updateParams made before sending are
		// included. A null map gives no fields, and an empty map gives an empty one.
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
	 * Marks the body as form-encoded to match getParams().
	 */
	@Override
	public Map<String, String> getHeaders()
	{
		return MapUtils.singleEntryMap("Content-Type","application/x-www-form-urlencoded");
	}
}
