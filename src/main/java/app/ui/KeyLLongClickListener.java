/*
 * On a long press, commits an uppercase "L" with the cursor after it, but only when
 * StringUtils.textEquals matches keyLLabel to "l". Returning true consumes the press either way.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyLLongClickListener implements View.OnLongClickListener{

	public final FullKeyboardParentControl control;

	public KeyLLongClickListener(FullKeyboardParentControl c){
		control=c;
	}

	@Override
	public boolean onLongClick(View view)
	{
		if(StringUtils.textEquals(control.keyLLabel,"l")){
			control.inputConnection.commitText("L",1);}
		return true;
	}


}
