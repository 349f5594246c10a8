package dk.zalnonia.telneti;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: launches the app under Robolectric from the manifest's launcher intent
 * and prints what its screen shows. Not a test (Surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        System.out.println("Title: " + activity.getTitle());
        ListView menu = activity.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++)
            System.out.println("  " + menu.getItemAtPosition(i));
    }
}
