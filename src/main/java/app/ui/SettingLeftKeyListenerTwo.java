/*
 * Left-key listener for the parental control fragment that hands focus back to the settings list
 * in its SettingActivity.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.media.alriyadtifi.SettingActivity;

public final class SettingLeftKeyListenerTwo implements View.OnKeyListener
{
    public final ParentalControlFragment settingActivity;

    public SettingLeftKeyListenerTwo(final ParentalControlFragment activity)
    {
        this.settingActivity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // getActivity must return a SettingActivity here. The cast fails for any other
                // host, and false lets normal key handling continue.
                SettingActivity gg = (SettingActivity) settingActivity.getActivity();
                gg.requestListFocus();
            }
        }

        return false;
    }
}
