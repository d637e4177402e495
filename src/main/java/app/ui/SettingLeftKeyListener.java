/*
 * Key listener for the parental control fragment. A D-pad left press moves focus back to the
 * settings list through the hosting SettingActivity.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.media.alriyadtifi.SettingActivity;

public final class SettingLeftKeyListener  implements View.OnKeyListener
{
    public final ParentalControlFragment settingActivity;

    public SettingLeftKeyListener(final ParentalControlFragment activity)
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
                SettingActivity gg = (SettingActivity) settingActivity.getActivity();
                gg.requestListFocus();
            }
        }

        // Returning false leaves the key unconsumed, so default handling still runs. The cast
        // requires the fragment to be attached to a SettingActivity.
        return false;
    }
}
