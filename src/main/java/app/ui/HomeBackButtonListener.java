package app.ui;

import com.media.alriyadtifi.HomeActivity;

import org.json.JSONObject;

/**
 * Reads a JSON response and, if it has "back", loads that image as the top background.
 */
public final class HomeBackButtonListener implements a1.s_2.b_2{

	public final HomeActivity activity;

	public HomeBackButtonListener(HomeActivity a){
		activity=a;
	}
	
	@Override
	public void a(Object result)
	{
		String response=(String) result;
		// A null response, bad JSON or a failed load start is ignored without logging.
		if(response!=null){
        	try{
				JSONObject top=new JSONObject(response);
				if(top.has("back")){
					c1.h_2 setBackReq=(c1.h_2) c1.c_2.h(activity).n(top.getString("back"));
					setBackReq=(c1.h_2) setBackReq.p();
					setBackReq=(c1.h_2) setBackReq.f(i1.l.a);
					setBackReq.w(new HomeLogoTarget(this));
				}
			}catch(Exception e){}
		}
	}
	
}
