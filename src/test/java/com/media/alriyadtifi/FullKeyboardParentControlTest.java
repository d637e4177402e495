/*
 * Clicks and then long-clicks each letter key from a to z on the on-screen keyboard activity, and
 * checks that the input field collects every letter in lower case followed by its upper case.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The on-screen keyboard: a click types the key's lower-case letter, a long click the upper case. */
@RunWith(RobolectricTestRunner.class)
public class FullKeyboardParentControlTest {

    @Test
    public void everyKeyTypesLowerOnClickAndUpperOnLongClick() {
        FullKeyboardParentControl keyboard = Robolectric.buildActivity(FullKeyboardParentControl.class).setup().get();
        StringBuilder expected = new StringBuilder();
        for (char c = 'a'; c <= 'z'; c++) {
            // Keys are looked up by resource name, so the layout needs ids key_a through key_z.
            View key = keyboard.findViewById(keyboard.getResources().getIdentifier("key_" + c, "id", keyboard.getPackageName()));
            key.performClick();
            key.performLongClick();
            // The expected text grows with the clicks: after a and b it reads aAbB.
            expected.append(c).append(Character.toUpperCase(c));
        }
        assertEquals(expected.toString(), keyboard.inputField.getText().toString());
    }
}
