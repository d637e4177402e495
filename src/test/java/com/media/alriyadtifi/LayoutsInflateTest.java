/*
 * Inflates every layout that has an XML file in the app's own res/layout folder under AppTheme,
 * collecting each failure instead of stopping at the first, and reports them all in one assertion
 * message.
 */
package com.media.alriyadtifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app (R.layout, less the libraries' own) inflates in the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutOfTheAppInflates() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        File dir = new File("src/main/res/layout");
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // R.layout also holds library layouts; only names with a file here are tried, with the
            // path relative to the working directory.
            if (!new File(dir, field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                // A parent with attachToRoot false gives the root real layout params without
                // adding it.
                inflater.inflate(field.getInt(null), new FrameLayout(inflater.getContext()), false);
                inflated++;
            } catch (Throwable e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
        // Proves the folder was found and its files matched, so an empty loop cannot pass.
        assertTrue(inflated >= dir.list().length);
    }
}
