package dk.zalnonia.telneti;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dk.zalnonia.telneti.dummy.DummyContent;

/** What the tests share: a fresh configuration, and the user's taps, drags and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshConfiguration() {
        // myconfig is static and outlives one test in the same Robolectric sandbox
        myconfig.delete_all();
        myconfig.reset_knaps_a();
        myconfig.is_locked = false;
        myconfig.configure_flag = false;
        myconfig.fragment = null;
        myconfig.nativeFragment = null;
    }

    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the main menu's entry with this id. */
    static void menu(MainActivity activity, String id) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < DummyContent.ITEMS.size(); i++)
            if (DummyContent.ITEMS.get(i).id.equals(id))
                tap(list, i);
    }

    /** Picks an entry of the options menu. */
    static void item(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Presses on row 'from' and lets go over row 'to'. */
    static void drag(ListView list, int from, int to) {
        long now = SystemClock.uptimeMillis();
        View a = list.getChildAt(from), b = list.getChildAt(to);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10,
                (a.getTop() + a.getBottom()) / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10,
                (b.getTop() + b.getBottom()) / 2f, 0));
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence message() {
        return shadowOf(dialog()).getMessage();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Types into the latest dialog's text field (a password prompt) and presses its Ok. */
    static void answer(String text, int ok) {
        AlertDialog prompt = dialog();
        ((EditText) shadowOf(prompt).getView()).setText(text);
        press(prompt, ok);
    }

    /** The page that the open help dialog shows; it must exist in the assets. */
    static String helpPage() throws Exception {
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.myweb);
        String url = shadowOf(web).getLastLoadedUrl();
        RuntimeEnvironment.getApplication().getAssets()
                .open(url.replace("file:///android_asset/", "")).close();
        return url;
    }

    static String[] rows(ListView list) {
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = list.getItemAtPosition(i).toString();
        return rows;
    }
}
