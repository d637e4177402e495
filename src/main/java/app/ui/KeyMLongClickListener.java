/*
 * On a long press, commits an uppercase "M" with the cursor after it, but only when
 * StringUtils.textEquals matches keyMLabel to "m". Returning true consumes the press either way.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyMLongClickListener implements View.OnLongClickListener{

	public final FullKeyboardParentControl control;

	public KeyMLongClickListener(FullKeyboardParentControl c){
		control=c;
	}

	@Override
	public boolean onLongClick(View view)
	{
		if(StringUtils.textEquals(control.keyMLabel,"m")){
			control.inputConnection.commitText("M",1);}
		return true;
	}


}
