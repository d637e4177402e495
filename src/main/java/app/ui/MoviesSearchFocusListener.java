/*
 * Focus handler for the movies search field. On gaining focus it selects the query text and shows
 * the soft keyboard; on losing focus it moves focus to activity.focusFallbackView.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.media.alriyadtifi.MoviesActivity;

import java.util.Objects;

public final class MoviesSearchFocusListener implements View.OnFocusChangeListener{
	
	public final MoviesActivity activity;
	public final View searchView;
	
	public MoviesSearchFocusListener(MoviesActivity a,View component){
		activity=a;
		searchView=component;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(hasFocus){
			if(searchView!=null){
				// The field is found by the platform's search_src_text id. If the lookup finds no
				// EditText, selection is skipped. Selecting all lets new typing replace the old
				// query.
				int id = searchView.getContext()
					.getResources()
					.getIdentifier("android:id/search_src_text", null, null);
				EditText t=(EditText) searchView.findViewById(id);
				if(t!=null){
					t.selectAll();
				}
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
			Context.INPUT_METHOD_SERVICE);
			if(imm != null) imm.showSoftInput(v.findFocus(), 0);

			Objects.requireNonNull(activity.searchView.getQuery().toString());

		}else{
			// Any exception from the fallback request, such as from a null view, is printed and
			// not thrown.
			try{
				activity.focusFallbackView.requestFocus();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
