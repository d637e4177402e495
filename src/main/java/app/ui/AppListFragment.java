/*
 * Lists every activity that answers a MAIN intent in the LAUNCHER category as a grid, and opens an
 * app when its cell is clicked. onCreateView chooses a TV, tablet or mobile layout, sets the host
 * activity's title, fills launchActivities and hands it to AppsGridAdapter. The adapter and the
 * click listener index that same list, so a grid position is a list position.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.alriyadtifi.HomeActivity;
import com.media.alriyadtifi.R;

import app.util.DisplayInfoFormatter;

import java.util.List;

public class AppListFragment extends androidx.fragment.app.Fragment{

    public GridView appsGrid;
    public List<ResolveInfo> launchActivities;
    public DisplayMetrics metrics;
	/**
	 * Read from a boolean resource in onCreateView; the adapter reuses it to pick cell layouts.
	 */
	public boolean isTablet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		isTablet=getResources().getBoolean(R.bool.isTablet);
		metrics = new DisplayMetrics();
		Display display=getActivity().getWindowManager().getDefaultDisplay();
		// metrics is passed with the display to DisplayInfoFormatter.metricsLine before its fields
		// are logged and before densityDpi is handed to isTvDevice.
		Log.d("AppListFragment",DisplayInfoFormatter.metricsLine(display,metrics,"onCreate: ")
			.append(isTablet).append(" ").append(metrics.densityDpi).append(" ")
			.append(metrics.density).append(" ").append(metrics.widthPixels)
			.append(" ").append(metrics.heightPixels).toString());
			

		int gridId;
		UiModeManager manager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
		boolean isTv=HomeActivity.isTvDevice(manager,metrics.densityDpi);

		// TV is tested first, so a device that is both a TV and a tablet gets the TV grid; the
		// mobile grid is the fallback.
		if(isTv){
			gridId=R.layout.system_apps_grid_tv;
		}else if(isTablet){
			gridId=R.layout.system_apps_grid;
		}else{
			gridId=R.layout.system_apps_grid_mobile;
		}

        View gridView = inflater.inflate(gridId, container, false);
        // The title view is in the host activity's layout, not in this grid. Any failure here,
        // such as a missing view or font asset, is printed and the grid is still built.
        try{
            // Setting title font and title value
            TextView titleTextView = (TextView) getActivity().findViewById(R.id.myapps1);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "santor.otf");
            titleTextView.setTypeface(typeface);
            String settingsTitle = getResources().getString(R.string.system_apps);
            titleTextView.setText(settingsTitle);
        }catch(Exception e){
            e.printStackTrace();
        }

        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

         // Grid cells appear in the order of this list.
         launchActivities = getActivity().getPackageManager().queryIntentActivities(launchIntent, 0);

        appsGrid = (GridView)gridView.findViewById(R.id.apps_grid_id);

        AppsGridAdapter adapter = new AppsGridAdapter(gridView.getContext());
        appsGrid.setAdapter(adapter);




        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                ResolveInfo ri = launchActivities.get(pos);
                PackageManager packageManager = getActivity().getPackageManager();
                // Only the package name is used, so the package's own launch activity opens; two
                // launcher entries from one package open the same one. Request code 9800 marks the
                // returned result.
                Intent i = packageManager.getLaunchIntentForPackage(ri.activityInfo.packageName);
                startActivityForResult(i,9800);

            }

           });
        // Putting focus in the grid first lets D-pad navigation start there.
        appsGrid.requestFocus();

        return gridView;
    }

    public final class AppsGridAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;


        public AppsGridAdapter(Context c){
            context=c;

            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return launchActivities.size();
        }

        @Override
        public Object getItem(int position)
        {
            return launchActivities.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Only a new cell picks a layout, in the same TV, tablet, mobile order; a recycled
         * convertView keeps the layout it already has.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View gridView;
            if(convertView==null){
                UiModeManager manager = (UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE);
                boolean isTv=HomeActivity.isTvDevice(manager,metrics.densityDpi);
                if(isTv){
                    gridView = inflater.inflate(R.layout.apps_grid_item_tv, null);
                }else if(isTablet){
                     gridView = inflater.inflate(R.layout.apps_grid_item, null);
                }else{
                    gridView = inflater.inflate(R.layout.apps_grid_item_mobile, null);
                }
                
            }else{
                gridView = convertView;
            }
            // Icon and label belong to the application, not the activity. If a lookup throws, for
            // instance because the package was removed after the query, the error is printed and a
            // recycled cell keeps its old content.
            try{
                ImageView logo=(ImageView) gridView.findViewById(R.id.app_logo);
                TextView text=(TextView) gridView.findViewById(R.id.app_name);
                Drawable icon = context.getPackageManager().getApplicationIcon(launchActivities.get(position).activityInfo.packageName);
                logo.setImageDrawable(icon);
                logo.setContentDescription(launchActivities.get(position).activityInfo.packageName);
                text.setText(context.getPackageManager().getApplicationLabel(launchActivities.get(position).activityInfo.applicationInfo));
            }catch(Exception e){
                e.printStackTrace();
            }
            return gridView;
        }


    }
}
