/*
 * Reads a JSON response whose optional "back" string is an image URL, and has Glide load it into a
 * HomeLogoTarget that sets the home screen's top background.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.media.alriyadtifi.HomeActivity;

import org.json.JSONObject;
import com.android.volley.Response;

public final class HomeBackButtonListener implements Response.Listener{

	public final HomeActivity activity;

	public HomeBackButtonListener(HomeActivity a){
		activity=a;
	}
	
	@Override
	public void onResponse(Object result)
	{
		String response=(String) result;
		if(response!=null){
        	try{
				JSONObject top=new JSONObject(response);
				// Memory and disk caching are both off, so the image is fetched again on each
				// response. A null response, bad JSON or a missing key leaves the background
				// unchanged.
				if(top.has("back")){
					RequestBuilder<Drawable> setBackReq=Glide.with(activity).load(top.getString("back"));
					setBackReq=setBackReq.skipMemoryCache(true);
					setBackReq=setBackReq.diskCacheStrategy(DiskCacheStrategy.NONE);
					setBackReq.into(new HomeLogoTarget(this));
				}
			}catch(Exception e){}
		}
	}
	
}
