/*
 * Checks the main activity's menu, detail pane, help page, configuration import from a link, and
 * the lock. Menu entries are chosen by id strings, and the results are read from the detail pane,
 * dialogs, toasts and the shared myconfig fields. The import and lock tests reload myconfig from
 * the registry. This proves values were stored and not only held in memory.
 */
package dk.zalnonia.telneti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * The link sets an empty user and a non-decimal foreground colour, which let the test check
     * which values are kept. It also carries a licence name and key.
     */
    static final String LINK = "http://telnet.example/config?ip=127.0.0.5&name=Stock&port=2323"
            + "&ssh=1&user=&colorbg=255&colorfg=0xFF00FF00&knap_a_0=xF9&licensename=someone&licensekey=123";

    /**
     * The detail pane must hold exactly one child, a TextView, whose text is returned.
     */
    static String detail(MainActivity activity) {
        FrameLayout pane = activity.findViewById(R.id.connect_detail_container);
        assertEquals(1, pane.getChildCount());
        return ((TextView) pane.getChildAt(0)).getText().toString();
    }

    @Test
    public void startsWithTheMenuAndShowsNetworkStatus() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("Mocha Telnet", activity.getTitle().toString());
        assertArrayEquals(new String[] { "Connect", "Configure", "Settings", "Network status",
                "Help", "About", "Lock / unlock" }, rows(activity.findViewById(android.R.id.list)));

        // After id "7" the pane lists IP addresses including loopback, and list row 3, "Network
        // status", is checked.
        menu(activity, "7");
        String status = detail(activity);
        assertTrue(status, status.contains("IP addresses:") && status.contains("127.0.0.1"));
        assertTrue(((ListView) activity.findViewById(android.R.id.list)).isItemChecked(3));
    }

    @Test
    public void helpShowsItsPage() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        menu(activity, "8");
        assertEquals("file:///android_asset/helpquick.htm", helpPage());
    }

    @Test
    public void importLoadsTheLinkButNoLicence() {
        // A user set before the import lets the test see that the link's empty user= leaves it
        // unchanged.
        myconfig.hostary[0].user = "kept";
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertTrue(message().toString().startsWith("Do you want to import a configuration"));
        // The foreground colour is read before the import so it can be compared after the reload.
        int foreground = myconfig.param_color_fg;
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Configuration has been loaded", message());

        // a restarted app sees the link's values; an empty value left the old one
        myconfig.delete_all();
        // Zeroing the background colour makes the reloaded 255 come only from stored values.
        myconfig.param_color_bg = 0;
        myconfig.load_registry(activity, true);
        myconfig.host_list host = myconfig.hostary[0];
        // a colour that is not a decimal number keeps the old one, and the rest still loads
        assertArrayEquals(new Object[] { "127.0.0.5", "Stock", "2323", true, "kept", 255,
                foreground, "xF9" },
                new Object[] { host.ip, host.name, host.port, host.use_ssh, host.user,
                        myconfig.param_color_bg, myconfig.param_color_fg, myconfig.knap_a[0] });

        // the imported licence name and key unlock nothing
        menu(activity, "1");
        menu(activity, "9");
        // After the import the About pane still reports the lite version.
        assertTrue(detail(activity).contains("Version 1.0\nLite version"));
    }

    @Test
    public void lockRefusesConfigureAndImportUntilUnlocked() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Id "10" sets a lock with the password "secret".
        menu(activity, "10");
        answer("secret", AlertDialog.BUTTON_POSITIVE);
        assertTrue(myconfig.is_locked);

        menu(activity, "2");
        assertEquals("The configuration is locked.", message());
        // Declining the locked message leads to a password prompt. A wrong password only shows a
        // toast and stays locked.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        answer("wrong", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertTrue(myconfig.is_locked);

        MainActivity linked = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals("The configuration is locked.", message());
        // An import while locked is refused, and the first host slot still holds the placeholder
        // "New...".
        assertEquals("New...", myconfig.hostary[0].ip);

        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        answer("secret", AlertDialog.BUTTON_POSITIVE);
        assertFalse(myconfig.is_locked);
        // Setting the flag back by hand and then reloading shows the unlocked state itself was
        // stored.
        myconfig.is_locked = true;
        myconfig.load_registry(RuntimeEnvironment.getApplication(), true);
        assertFalse(myconfig.is_locked);
        // The activity started by the refused link now opens configure.
        menu(linked, "2");
        assertTrue(myconfig.configure_flag);
    }
}
