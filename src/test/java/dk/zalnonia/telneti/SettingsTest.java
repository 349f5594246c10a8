/*
 * Walks the settings list and the key banner list reached from it, using the one activity. Setting
 * taps are checked by clearing the fields and reloading myconfig from the registry. The key list
 * is checked through myconfig.knap_a after a toggle, a drag and a reset. Back and the About menu
 * check which fragment then fills the detail container.
 */
package dk.zalnonia.telneti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

public class SettingsTest extends AppTest {

    @Test
    public void settingsAndTheKeyBannerList() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        menu(activity, "3");
        ListView settings = activity.findViewById(R.id.ListView1);
        assertEquals("Confirm exit", ((DataModel) settings.getItemAtPosition(0)).name);
        // Rows 1 and 6 are toggled. Forcing both fields false and reloading shows the taps stored
        // param_zxing and param_bell as true.
        tap(settings, 1);
        tap(settings, 6);
        myconfig.param_zxing = false;
        myconfig.param_bell = false;
        myconfig.load_registry(activity, true);
        assertTrue(myconfig.param_zxing && myconfig.param_bell);

        // The row just past the last setting field opens the key banner list in the same
        // ListView1.
        tap(settings, Settingsfragment.FIELDS.length);
        ListView keys = activity.findViewById(R.id.ListView1);
        tap(keys, 7);
        // Dragging row 0 to row 2 moves its key to index 2 and shifts the next two up.
        drag(keys, 0, 2);
        assertArrayEquals(new String[] { "xTab", "xEnter", "xEsc", "xUp", "xDown", "xLeft", "xRight",
                "xHome" }, Arrays.copyOf(myconfig.knap_a, 8));
        assertTrue(((DataModel) keys.getItemAtPosition(7)).checked);

        item(activity, R.id.help_item);
        assertEquals("file:///android_asset/helpbannerkeys.htm", helpPage());
        item(activity, R.id.reset_item);
        assertArrayEquals(myconfig.DEFAULT_KNAP_A, myconfig.knap_a);
        // Back from the key list returns to Settingsfragment, held by the platform fragment
        // manager.
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.connect_detail_container)
                instanceof Settingsfragment);

        // About is held by the support fragment manager. The pane having one child shows it
        // replaced the settings view rather than adding to it.
        menu(activity, "9");
        FrameLayout pane = activity.findViewById(R.id.connect_detail_container);
        assertEquals(1, pane.getChildCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.connect_detail_container)
                instanceof aboutfragment);
    }
}
