/*
 * Volley success callback that fills HideCatActivity's vodCategories from the response, then has
 * the activity load series categories.
 */
package app.ui;

import com.media.alriyadtifi.HideCatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import com.android.volley.Response;

public final class HideCatLoadListener implements Response.Listener{

	public final HideCatActivity activity;

	public HideCatLoadListener(HideCatActivity a){
		activity=a;
	}

	/**
	 * Rebuilds vodCategories from a JSON array of objects with "category_name".
	 */
	@Override
	public void onResponse(Object response)
	{
		String resp=(String) response;
		try{
			activity.hideLoadingIndicator();
			// The list is cleared before parsing. A response that is not a JSON array leaves it
			// empty. An entry without category_name stops the loop, keeps the names read so far
			// and skips loadSeriesCategories.
			activity.vodCategories.clear();
			JSONArray jsonArray=new JSONArray(resp);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2=jsonArray.getJSONObject(i);
				activity.vodCategories.add(jsonObject2.getString("category_name"));
			}
			HideCatActivity.loadSeriesCategories(activity);

		}catch(Exception e){
			activity.hideLoadingIndicator();
			e.printStackTrace();
		}
	}
}
