/*
 * On a long press, commits an uppercase "K" with the cursor after it, but only when
 * StringUtils.textEquals matches keyKLabel to "k". Returning true consumes the press either way.
 */
package app.ui;

import android.view.View;

import com.media.alriyadtifi.FullKeyboardParentControl;
import app.common.StringUtils;

public final class KeyKLongClickListener implements View.OnLongClickListener{

	public final FullKeyboardParentControl control;

	public KeyKLongClickListener(FullKeyboardParentControl c){
		control=c;
	}

	@Override
	public boolean onLongClick(View view)
	{
		if(StringUtils.textEquals(control.keyKLabel,"k")){
			control.inputConnection.commitText("K",1);}
		return true;
	}


}
