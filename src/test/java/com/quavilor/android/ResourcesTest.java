/*
 * Walks the generated R.layout fields by reflection and keeps those backed by a file under the
 * app's res/layout. Each one is inflated into a throwaway parent under the app theme, and the test
 * counts how many were checked.
 */
package com.quavilor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every app layout inflates under the app theme, so a broken view tag or attribute fails here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        // The theme wrapper lets theme attribute references in the layouts resolve.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false the parent only supplies layout params, so one parent serves
        // every layout.
        FrameLayout parent = new FrameLayout(context);
        int count = 0;
        // R.layout also holds the libraries' layouts: only those in the app's res/layout are checked.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // The relative path resolves against the working directory of the test run.
            if (!new File("src/main/res/layout/" + name + ".xml").exists()) continue;
            // Its <fragment> needs a FragmentActivity and the maps SupportMapFragment, still missing.
            if (name.equals("settings_location_sense_layout")) continue;
            assertNotNull(name, inflater.inflate(field.getInt(null), parent, false));
            count++;
        }
        // Guards against a filter that silently skips everything, such as a working directory in
        // which no file is found.
        assertTrue(count > 50);
    }
}
