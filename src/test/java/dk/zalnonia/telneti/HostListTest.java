/*
 * Drives the host list through the app's menus and dialogs as a user would. The first test adds
 * four hosts and checks the sort, a drag reorder, and that the order survives a reload. It then
 * checks the exported mail link and the delete-all dialog. The second test checks that an SSH2
 * host needs a user id, and that a host without a password asks for one before the session starts.
 * Hosts are read back from the shared myconfig state.
 */
package dk.zalnonia.telneti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class HostListTest extends AppTest {

    /**
     * The host list and the settings list share the id ListView1, so this only finds hosts while
     * the configure screen is showing.
     */
    static ListView hosts(MainActivity activity) {
        return activity.findViewById(R.id.ListView1);
    }

    /** Fills the open configure dialog and presses Ok. */
    static void configure(String ip, String name, boolean ssh) {
        // A configure dialog must already be open, for example after tapping the "New..." row or
        // choosing add_item. The fields are filled before the positive button, which is what saves
        // the host.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.ip)).setText(ip);
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.use_ssh)).setChecked(ssh);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void configureAddSortDragExportDeleteAll() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // On a fresh start the list holds only the placeholder row "New...". Export then refuses
        // with a prompt to configure first.
        menu(activity, "2");
        assertArrayEquals(new String[] { "New..." }, rows(hosts(activity)));
        item(activity, R.id.export_item);
        assertTrue(message().toString().startsWith("Please, first configure"));
        item(activity, R.id.help_item);
        assertEquals("file:///android_asset/helpconfig.htm", helpPage());

        // Tapping the placeholder configures the first host. Each later host needs add_item first.
        // A row shows the name when one is given, otherwise the address.
        tap(hosts(activity), 0);
        configure("127.0.0.20", "", false);
        item(activity, R.id.add_item);
        configure("127.0.0.3", "", false);
        item(activity, R.id.add_item);
        configure("127.0.0.100", "lab", true);
        item(activity, R.id.add_item);
        configure("1host", "", false);
        assertArrayEquals(new String[] { "127.0.0.20", "127.0.0.3", "lab", "1host" },
                rows(hosts(activity)));

        // addresses sort by number, not as text; a name led by a digit sorts as text
        item(activity, R.id.sort_item);
        assertArrayEquals(new String[] { "127.0.0.3", "127.0.0.20", "lab", "1host" },
                rows(hosts(activity)));

        // Dragging row 2 to row 0 moves "lab" to the top and shifts the others down one.
        drag(hosts(activity), 2, 0);
        assertArrayEquals(new String[] { "lab", "127.0.0.3", "127.0.0.20", "1host" },
                rows(hosts(activity)));
        // Clearing memory and reloading from the registry proves the dragged order was stored, not
        // just shown.
        myconfig.delete_all();
        myconfig.load_registry(activity, true);
        assertEquals("lab", myconfig.hostary[0].name);

        item(activity, R.id.export_item);
        // Export starts a chooser whose wrapped intent, in EXTRA_INTENT, carries the link as its
        // text. The link is built from the top host: port 23 because no port was set, ssh=1 from
        // the checked box, and no unset field written as "null".
        Intent mail = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        String link = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("http://telnet.example/config?ip=127.0.0.100&name=lab&port=23&")
                && link.contains("&ssh=1&") && !link.contains("null"));

        item(activity, R.id.deleteall_item);
        // Delete-all is confirmed by the neutral button. Afterwards only the placeholder row is
        // left.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertArrayEquals(new String[] { "New..." }, rows(hosts(activity)));
    }

    @Test
    public void ssh2NeedsAUserAndAsksForTheMissingPassword() {
        // Host 0 has SSH but no user. Host 1 has SSH and a user, but no password is set here.
        myconfig.hostary[0].ip = "127.0.0.7";
        myconfig.hostary[0].use_ssh = true;
        myconfig.hostary[1].ip = "127.0.0.8";
        myconfig.hostary[1].use_ssh = true;
        myconfig.hostary[1].user = "operator";
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        menu(activity, "1");

        tap(hosts(activity), 0);
        assertTrue(message().toString().startsWith("SSH2 User id is missing"));
        // A missing user id stops the connect, so no session activity is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        tap(hosts(activity), 1);
        // The password prompt masks its text field.
        assertTrue(((EditText) shadowOf(dialog()).getView()).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        answer("pw", AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MySessionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The typed password is kept in myhusk_password, and param_my_session is expected to be 1
        // after tapping row 1.
        assertEquals("pw", myconfig.myhusk_password);
        assertEquals(1, myconfig.param_my_session);
    }
}
