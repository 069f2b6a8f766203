/*
 * Opens each activity that the installed package's manifest lists, with a new Host and a fixed
 * location for each one. The test fails, naming the screen, on the first whose content frame ends
 * up with no child view.
 */
package com.elsavio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import com.elsavio.run.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens with its layout, no resource missing. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        Host.startStandIns();
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.elsavio", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            Host host = new Host();
            host.location(41.0, 29.0);
            // The manifest's class name is loaded by reflection and narrowed to Activity, so an
            // entry naming a class that is not an activity fails here with ClassCastException.
            Activity activity = host.start(Class.forName(screen.name).asSubclass(Activity.class));
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(screen.name, content.getChildCount() > 0);
        }
    }
}
