/*
 * Shows a menu list and, on large screens, swaps a detail fragment into a side container beside
 * it; on small screens each selection starts a separate detail activity instead. Settings live in
 * static fields of myconfig, loaded in onCreate and shared with the rest of the app. When launched
 * by a VIEW intent, it offers to overwrite those settings from the intent URI's query parameters
 * and then saves them. A lock flag in myconfig blocks import, host configuration and settings,
 * showing a dialog with an unlock option. The detail fragment on screen is kept in
 * myconfig.fragment or myconfig.nativeFragment so one kind can be removed before the other is
 * shown.
 */
package dk.zalnonia.telneti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.socketmobile.capture.android.Capture;

/**
 * An activity representing a list of Connects. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link phoneActivity} representing item details. On tablets, the activity
 * presents the list of items and item details side-by-side using two vertical
 * panes.
 * <p>
 * The list of items is a {@link ConnectListFragment}.
 * <p>
 * This activity also implements the required
 * {@link ConnectListFragment.Callbacks} interface to listen for item selections.
 */
public class MainActivity extends FragmentActivity implements
        ConnectListFragment.Callbacks {
    private static final boolean DEBUG = false;

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    /**
     * Shows the quick help in a cancelable dialog rather than in the detail pane, so whatever
     * fragment is on screen stays in place; menu item 8 calls this.
     */
    void do_help() {
        final Dialog dialog = new Dialog(this);
        final View layout = ((LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.helpdialog, null);
        dialog.setContentView(layout);
        dialog.setTitle("Help");
        dialog.setCancelable(true);
        WebView webView = layout.findViewById(R.id.myweb);
        webView.loadUrl("file:///android_asset/helpquick.htm");
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The application context is passed so the scanner library is tied to the app, not to this
        // activity instance.
        Capture.builder(getApplicationContext()).enableLogging(false).build();
        // Set to true on every start, before the registry load and whether or not the two-pane
        // layout is found below.
        myconfig.is_tablet = true;
        // The stored settings must be in place before the license check below and before any
        // import, which overwrites some of them.
        myconfig.load_registry(getBaseContext(), true);
        // Only on store builds, a passing license check clears the lite flag; a failing check
        // leaves it as loaded. onItemSelected does the reverse for non-store builds.
        if (myconfig.is_google_store) {
            if (myconfig.is_lite2 && myconfig.check_license()) {
                myconfig.is_lite2 = false;
            }
        }
        setTitle("Mocha Telnet");
        if (findViewById(R.id.connect_detail_container) != null) {
            // The detail container view is present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ConnectListFragment)
                    getSupportFragmentManager().findFragmentById(
                            R.id.connect_list)).setActivateOnItemClick(true);
        }
        // Only a VIEW intent starts the import path; a normal launch skips both branches. The lock
        // check comes first, so a locked setup gets the locked dialog, and unlocking from it does
        // not bring back the import prompt.
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action) && myconfig.is_locked) {
            show_locked_message();
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // Import runs only after the user confirms, because it overwrites settings; No closes
            // the dialog with nothing changed. onCreate runs again when the activity is recreated
            // with the same intent, so the prompt can appear again.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning");
            builder.setMessage(
                    "Do you want to import a configuration, and overwrite any existing data");
            // Add the buttons
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            do_import();
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * True only when the text starts with "1": "1" and "10" give true, while "0", "true" and "yes"
     * give false. Callers pass only non-null, non-empty values.
     */
    boolean make_boolean(String str) {
        if (str.startsWith("1"))
            return (true);
        return (false);
    }

    /** The number in str, or old when str holds none. */
    int make_int(String str, int old) {
        try {
            // Parses signed decimal text only, so make_int("12", 5) gives 12, while
            // make_int("#FFFFFF", 5) or a value beyond the int range throws inside and gives 5.
            return (Integer.valueOf(str));
        } catch (NumberFormatException e) {
            return (old);
        }
    }

    /**
     * Checks the lock again because this runs from a dialog button, after the check in onCreate.
     * Each setting changes only when its query parameter is present and non-empty, so leaving out
     * a key keeps the current value.
     */
    void do_import() {
        Log.e("jan", "do_import");
        if (myconfig.is_locked) {
            show_locked_message();
            return;
        }
        // The URI comes from the intent that started this activity, the same one onCreate tested
        // for ACTION_VIEW.
        Uri data = this.getIntent().getData();
        String key;
        String value;
        key = "ip";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            // Every host-level parameter writes to hostary[0], so an import always replaces the
            // first host entry and leaves the others alone.
            myconfig.hostary[0].ip = value;
        }
        key = "name";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].name = value;
        }
        key = "port";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].port = value;
        }
        key = "suser";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].s_user = value;
        }
        key = "spassword";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].s_password = value;
        }
        key = "termtype";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].termtype = value;
        }
        key = "enqtext";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].enq_text = value;
        }
        key = "licensename";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_licensename = value;
        }
        key = "licensekey";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_licensekey = value;
        }
        key = "user";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].user = value;
        }
        // The host password is cleared on every import, whether or not any parameter was given.
        myconfig.hostary[0].password = "";
        key = "autologin";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            // Flags go through make_boolean, so any non-empty value other than one starting with
            // "1" turns the option off instead of leaving it unchanged.
            myconfig.hostary[0].enable_auto_login = make_boolean(value);
        }
        key = "8bit";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].param_8bit = make_boolean(value);
        }
        key = "ssh";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].use_ssh = make_boolean(value);
        }
        key = "crtocrlf";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].cr_to_crlf = make_boolean(value);
        }
        key = "localecho";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].param_local_echo = make_boolean(value);
        }
        key = "keepalive";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.hostary[0].keepalive = make_boolean(value);
        }
        key = "scrollspeed";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            // Speeds are stored as the raw parameter text, with no numeric check.
            myconfig.param_scroll_speed = value;
        }
        key = "confirmexit";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_confirmexit = make_boolean(value);
        }
        key = "zxing";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_zxing = make_boolean(value);
        }
        key = "socketmobile";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_socketmobile = make_boolean(value);
        }
        key = "keybannerspeed";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_banner_speed = value;
        }
        key = "keybanner2";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_key2 = make_boolean(value);
        }
        key = "colorbg";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            // Colors are read as decimal integers with the current value as fallback:
            // colorbg=16777215 stores that number, while colorbg=white leaves the color unchanged.
            myconfig.param_color_bg = make_int(value, myconfig.param_color_bg);
        }
        key = "colorborder";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_color_border = make_int(value, myconfig.param_color_border);
        }
        key = "colorfg";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_color_fg = make_int(value, myconfig.param_color_fg);
        }
        key = "colorbold";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_color_bold = make_int(value, myconfig.param_color_bold);
        }
        key = "colorcursor";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_color_cursor = make_int(value, myconfig.param_color_cursor);
        }
        key = "colorselect";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_color_select = make_int(value, myconfig.param_color_select);
        }
        key = "colorbutton";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_color_button = make_int(value, myconfig.param_color_button);
        }
        key = "fontsize";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            // The font size uses the same fallback, so a non-numeric size keeps the previous size.
            myconfig.param_fixed_font_size = make_int(value, myconfig.param_fixed_font_size);
        }
        key = "lockscreen";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.lockscreen = make_boolean(value);
        }
        key = "telnetnego";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.negotiate_display = make_boolean(value);
        }
        key = "bell";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_bell = make_boolean(value);
        }
        key = "applicationmode";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_application_mode = make_boolean(value);
        }
        key = "showip";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_show_ip = make_boolean(value);
        }
        key = "wifilock";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_wifilock = make_boolean(value);
        }
        key = "screenon";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_screenon = make_boolean(value);
        }
        key = "barcodeenter";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_barcode_enter = make_boolean(value);
        }
        key = "barcodetab";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_barcode_tab = make_boolean(value);
        }
        key = "fixedfont";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_fixedfont = make_boolean(value);
        }
        key = "portraitkeys";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_portrait_keys = make_boolean(value);
        }
        key = "fullheight";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_pzoom = make_boolean(value);
        }
        key = "bgrun";
        value = data.getQueryParameter(key);
        if (value != null && value.length() > 0) {
            myconfig.param_backgroundrun = make_boolean(value);
        }
        // Button keys run from knap_a_0 up to one less than the array length; parameters with
        // higher indexes are ignored. The same holds for knap_b below.
        for (int jj = 0; jj < myconfig.knap_a.length; jj++) {
            key = "knap_a_" + jj;
            value = data.getQueryParameter(key);
            if (value != null && value.length() > 0) {
                myconfig.knap_a[jj] = value;
            }
        }
        for (int jj = 0; jj < myconfig.knap_b.length; jj++) {
            key = "knap_b_" + jj;
            value = data.getQueryParameter(key);
            if (value != null && value.length() > 0) {
                myconfig.knap_b[jj] = value;
            }
        }
        // Menu entries use the prefix "menu_", not "menu_a_".
        for (int jj = 0; jj < myconfig.menu_a.length; jj++) {
            key = "menu_" + jj;
            value = data.getQueryParameter(key);
            if (value != null && value.length() > 0) {
                myconfig.menu_a[jj] = value;
            }
        }
        // Only key slots 22 through 65 inclusive (44 entries) can be imported, so key_array must
        // hold at least 66 elements or this loop throws.
        for (int jj = 22; jj <= 65; jj++) {
            key = "keydata_" + jj;
            value = data.getQueryParameter(key);
            if (value != null && value.length() > 0) {
                myconfig.key_array[jj] = value;
            }
        }
        // Saving persists the whole myconfig state, including fields the import did not touch,
        // before the confirmation is shown.
        myconfig.save_registry(this);
        show_message("Configuration has been loaded");
    }

    /**
     * A one-button information dialog; Ok only closes it.
     */
    void show_message(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Ok button
            }
        });
        builder.show();
    }

    /**
     * Callback method from {@link ConnectListFragment.Callbacks} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        // In two-pane mode the id must be decimal text. Ids without a case here (4 to 6, or above
        // 10) return without changing the pane, and items 8 and 10 return after opening their own
        // dialog.
        if (mTwoPane) {
            boolean use_native_fragment = false;
            switch (Integer.parseInt(id)) {
                // Item 1 opens the host list for connecting. On non-store builds a failed license
                // check sets the lite flag first; store builds handle this in onCreate.
                case 1:
                    if (!myconfig.is_google_store) {
                        if (!myconfig.check_license()) {
                            myconfig.is_lite2 = true;
                        }
                    }
                    // The shared flag is set before the fragment is created, so the same
                    // iplistfragment class serves both item 1 (false) and item 2 (true).
                    myconfig.configure_flag = false;
                    myconfig.fragment = new iplistfragment();
                    break;
                case 2:
                    // Configuration and settings are both blocked while locked; the dialog offers
                    // unlock, but the chosen item is not opened afterwards.
                    if (myconfig.is_locked) {
                        show_locked_message();
                        return;
                    }
                    myconfig.configure_flag = true;
                    myconfig.fragment = new iplistfragment();
                    break;
                case 3:
                    if (myconfig.is_locked) {
                        show_locked_message();
                        return;
                    }
                    // The settings screen is a framework fragment managed by getFragmentManager,
                    // while the other screens go through the support manager. Neither manager can
                    // replace the other's fragment, so whichever kind is showing is removed before
                    // the new one is added.
                    myconfig.nativeFragment = new Settingsfragment();
                    use_native_fragment = true;
                    break;
                case 7:
                    myconfig.fragment = new netstatusfragment();
                    break;
                case 8:
                    do_help();
                    return;
                case 9:
                    myconfig.fragment = new aboutfragment();
                    break;
                case 10:
                    myconfig.run_lock_unlock(this);
                    return;
                default:
                    return;
            }
            if (use_native_fragment) {
                // Removes a support fragment left from an earlier selection so it does not stay in
                // the container under the settings screen, then clears the reference.
                if (myconfig.fragment != null) {
                    Log.e("jan", "remove fragment");
                    getSupportFragmentManager().beginTransaction().remove(myconfig.fragment).commit();
                    myconfig.fragment = null;
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.connect_detail_container,
                                myconfig.nativeFragment)
                        .commit();
            } else {
                // The reverse case: drops a leftover settings fragment before the support manager
                // replaces the container's content.
                if (myconfig.nativeFragment != null) {
                    Log.e("jan", "remove nativeFragment");
                    getFragmentManager().beginTransaction().remove(myconfig.nativeFragment).commit();
                    myconfig.nativeFragment = null;
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.connect_detail_container,
                                myconfig.fragment)
                        .commit();
            }
        } else {
            // In single-pane mode, simply start the detail activity
            // for the selected item ID.
            Intent detailIntent = new Intent(this, phoneActivity.class);
            // The id is passed on unchanged as a string extra, leaving its meaning to the detail
            // activity.
            detailIntent.putExtra("item_id", id);
            startActivity(detailIntent);
        }
    }

    /**
     * Lets the anonymous dialog listener start the unlock flow with this activity as context.
     */
    private void run_unlock()
    {
        myconfig.run_unlock(this);
    }

    /**
     * The Unlock button, set as the negative choice, starts the unlock flow; Ok only closes the
     * dialog. The action that hit the lock is not retried after an unlock.
     */
    private void show_locked_message()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("The configuration is locked.");
        // Add the buttons
        builder.setNegativeButton("Unlock", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        run_unlock();
                    }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

}
