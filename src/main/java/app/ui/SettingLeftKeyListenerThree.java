/*
 * D-pad key listener for the parental control fragment that sends focus back to the
 * SettingActivity list when left is pressed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.media.alriyadtifi.SettingActivity;

public final class SettingLeftKeyListenerThree implements View.OnKeyListener
{
    public final ParentalControlFragment settingActivity;

    public SettingLeftKeyListenerThree(final ParentalControlFragment activity)
    {
        this.settingActivity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            // Only ACTION_DOWN acts, so the matching key-up does not request focus a second time.
            // The event is never consumed.
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                SettingActivity gg = (SettingActivity) settingActivity.getActivity();
                gg.requestListFocus();
            }
        }

        return false;
    }
}
