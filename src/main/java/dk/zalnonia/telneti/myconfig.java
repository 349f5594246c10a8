/*
 * Holds the app settings and the 60 host slots in static fields that screens read and write
 * directly. Saving works by reflection: fields() picks each public, non-final field not named in
 * RUNTIME. write_fields and read_fields then map each field to a SharedPreferences key by its
 * type, adding a "host<i>_" prefix for each slot. Locking and unlocking ask for a password in a
 * dialog, change is_locked and lock_password in a callback and save afterwards.
 */
package dk.zalnonia.telneti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The configuration, all static. The registry is the app's SharedPreferences: save_registry
 * writes every field below but the run-time ones, the 60 hosts included, and load_registry reads
 * them back.
 */
public class myconfig {

	/**
	 * A name that starts with "x" counts as ticked (see change_knap_a). knap_a starts as a copy of
	 * this array and reset_knaps_a copies it again, so edits never reach these defaults.
	 */
	static final String[] DEFAULT_KNAP_A = { "xEsc", "xTab", "xEnter", "xUp", "xDown", "xLeft",
			"xRight", "Home", "End", "PgUp", "PgDn", "Ins", "Del", "Bksp", "F1", "F2", "F3", "F4",
			"F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12" };

	// Kept only while the app runs; everything else is saved in the registry.
	private static final List<String> RUNTIME = Arrays.asList("is_tablet", "is_google_store",
			"is_lite2", "configure_flag", "myhusk_password");

	/**
	 * The settings of one slot, saved under the slot's prefix; for example, slot 3's address is
	 * saved as "host3_ip". The port is kept as text, and a new slot starts with "23".
	 */
	public static class host_list {
		public String ip = "";
		public String name = "";
		public String port = "23";
		public String user = "";
		public String password = "";
		public String s_user = "";
		public String s_password = "";
		public String termtype = "";
		public String enq_text = "";
		public boolean enable_auto_login;
		public boolean param_8bit;
		public boolean use_ssh;
		public boolean cr_to_crlf;
		public boolean param_local_echo;
		public boolean keepalive;
	}

	public static boolean is_tablet;
	public static boolean is_google_store;
	public static boolean is_lite2 = true;
	public static boolean is_locked;
	public static boolean configure_flag;
	public static String lock_password = "";

	/**
	 * These are public and not final, so fields() lists them, but their types match no branch in
	 * write_fields or read_fields, so they are never saved or read.
	 */
	public static Fragment fragment;
	public static android.app.Fragment nativeFragment;

	/**
	 * delete_all fills all sixty slots from the static block. Because host_list[] matches no type
	 * in write_fields, save_registry saves the slots one by one with their own prefixes.
	 */
	public static host_list[] hostary = new host_list[60];
	public static host_list tmphostary;
	/**
	 * Index into hostary of the slot that MySessionActivity connects to; it is an int, so it is
	 * saved with the rest.
	 */
	public static int param_my_session;
	/**
	 * Listed in RUNTIME, so it is never saved; MySessionActivity passes it as the SSH password.
	 */
	public static String myhusk_password;

	public static String param_licensename = "";
	public static String param_licensekey = "";
	public static String param_scroll_speed = "";
	public static String param_banner_speed = "";
	/**
	 * The colours are ints, saved with putInt and read back with getInt.
	 */
	public static int param_color_bg = 0xff000000;
	public static int param_color_border = 0xff808080;
	public static int param_color_fg = 0xffffffff;
	public static int param_color_bold = 0xffffff00;
	public static int param_color_cursor = 0xff00ff00;
	public static int param_color_select = 0xff0000ff;
	public static int param_color_button = 0xff404040;
	public static int param_fixed_font_size = 14;
	public static boolean param_confirmexit;
	public static boolean param_zxing;
	public static boolean param_socketmobile;
	public static boolean param_key2;
	public static boolean lockscreen;
	public static boolean negotiate_display;
	public static boolean param_bell;
	public static boolean param_application_mode;
	public static boolean param_show_ip;
	public static boolean param_wifilock;
	public static boolean param_screenon;
	public static boolean param_barcode_enter;
	public static boolean param_barcode_tab;
	public static boolean param_fixedfont;
	public static boolean param_portrait_keys;
	public static boolean param_pzoom;
	public static boolean param_backgroundrun;

	/**
	 * The length of each array fixes how many keys are written and read: knap_a has 26 elements,
	 * saved as "knap_a_0" to "knap_a_25".
	 */
	public static String[] knap_a = DEFAULT_KNAP_A.clone();
	public static String[] knap_b = new String[DEFAULT_KNAP_A.length];
	public static String[] menu_a = new String[10];
	public static String[] key_array = new String[66];

	static {
		// A new String array holds nulls; filling it gives every element an empty string as its
		// default.
		Arrays.fill(knap_b, "");
		Arrays.fill(menu_a, "");
		Arrays.fill(key_array, "");
		// Static initialisers run in textual order, so hostary already exists here.
		delete_all();
	}

	public static void delete_all() {
		for (int i = 0; i < hostary.length; i++)
			hostary[i] = new host_list();
		// Only slot 0 gets a non-empty ip, so right after delete_all, load_iplist_advanced returns
		// just {"New..."}.
		hostary[0].ip = "New...";
	}

	/** One row per slot with an address, in slot order: the name where set, else the address. */
	public static String[] load_iplist_advanced() {
		ArrayList<String> rows = new ArrayList<>();
		for (host_list h : hostary) {
			// Slots with an empty ip are skipped, so row numbers match slot numbers only while no
			// earlier slot is empty; for example, filled slots 0 and 5 give rows 0 and 1.
			if (h.ip.length() > 0)
				rows.add(h.name.length() > 0 ? h.name : h.ip);
		}
		return rows.toArray(new String[0]);
	}

	public static String[] get_knap_a_list() {
		// Returns the live array rather than a copy, so a caller's changes change knap_a itself.
		return knap_a;
	}

	/** Sets (on) or clears the leading "x" that marks key pos as ticked. */
	public static void change_knap_a(int pos, boolean on) {
		// For example, "xEsc" with on false becomes "Esc", and "Home" with on true becomes
		// "xHome"; applying the same value twice changes nothing.
		String key = knap_a[pos].startsWith("x") ? knap_a[pos].substring(1) : knap_a[pos];
		knap_a[pos] = on ? "x" + key : key;
	}

	public static void reset_knaps_a() {
		// A fresh copy, so an array handed out earlier by get_knap_a_list is no longer knap_a.
		knap_a = DEFAULT_KNAP_A.clone();
	}

	/** The project has no licence scheme: no licence name or key is accepted. */
	public static boolean check_license() {
		return false;
	}

	static SharedPreferences registry(Context context) {
		// One preferences file named "registry", private to the app, shared by save_registry and
		// load_registry.
		return context.getSharedPreferences("registry", Context.MODE_PRIVATE);
	}

	public static void save_registry(Context context) {
		SharedPreferences.Editor editor = registry(context).edit();
		// With owner null, the static fields of myconfig are written without a prefix.
		write_fields(editor, "", null);
		for (int i = 0; i < hostary.length; i++)
			write_fields(editor, "host" + i + "_", hostary[i]);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
	}

	/** With nothing saved (a first start) every field keeps its default. */
	public static void load_registry(Context context, boolean startup) {
		SharedPreferences registry = registry(context);
		// The top-level fields come first, then each slot in turn; the slots already exist because
		// the static block filled them.
		read_fields(registry, "", null);
		for (int i = 0; i < hostary.length; i++)
			read_fields(registry, "host" + i + "_", hostary[i]);
	}

	// The saved fields of myconfig (owner null) or of one host.
	private static List<Field> fields(Object owner) {
		List<Field> list = new ArrayList<>();
		// With owner null these are the static fields of myconfig, otherwise the instance fields
		// of host_list; private and final fields such as DEFAULT_KNAP_A and RUNTIME drop out.
		for (Field f : (owner == null ? myconfig.class : host_list.class).getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isFinal(m) && Modifier.isPublic(m) && !RUNTIME.contains(f.getName()))
				list.add(f);
		}
		return list;
	}

	private static void write_fields(SharedPreferences.Editor editor, String prefix, Object owner) {
		try {
			for (Field f : fields(owner)) {
				String key = prefix + f.getName();
				Object value = f.get(owner);
				// The branch follows the runtime value, so a null String is not written, and any
				// value saved earlier under that key stays in place.
				if (value instanceof String)
					editor.putString(key, (String) value);
				else if (value instanceof Boolean)
					editor.putBoolean(key, (Boolean) value);
				else if (value instanceof Integer)
					editor.putInt(key, (Integer) value);
				else if (value instanceof String[]) {
					String[] array = (String[]) value;
					for (int i = 0; i < array.length; i++)
						editor.putString(key + "_" + i, array[i]);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void read_fields(SharedPreferences registry, String prefix, Object owner) {
		try {
			for (Field f : fields(owner)) {
				String key = prefix + f.getName();
				Class<?> type = f.getType();
				// The branch follows the declared type, and each read passes the field's current
				// value as the default, so a missing key keeps the value already in memory.
				if (type == String.class)
					f.set(owner, registry.getString(key, (String) f.get(owner)));
				else if (type == boolean.class)
					f.setBoolean(owner, registry.getBoolean(key, f.getBoolean(owner)));
				else if (type == int.class)
					f.setInt(owner, registry.getInt(key, f.getInt(owner)));
				else if (type == String[].class) {
					// The existing array is filled in place up to its current length, so saved
					// elements beyond that length are never read.
					String[] array = (String[]) f.get(owner);
					for (int i = 0; i < array.length; i++)
						array[i] = registry.getString(key + "_" + i, array[i]);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Menu "10": locks with a new password, or asks for the password when locked. */
	public static void run_lock_unlock(final Activity activity) {
		// When the configuration is locked, the same menu entry unlocks it instead.
		if (is_locked) {
			run_unlock(activity);
			return;
		}
		ask_password(activity, "Lock the configuration", new Password() {
			public void entered(String value) {
				// Any entry becomes the password, the empty string included; it and is_locked are
				// saved, so the lock lasts across restarts.
				lock_password = value;
				is_locked = true;
				save_registry(activity);
				Toast.makeText(activity, "The configuration is locked.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void run_unlock(final Activity activity) {
		ask_password(activity, "Unlock the configuration", new Password() {
			public void entered(String value) {
				// The check is an exact, case-sensitive match; a wrong password leaves the lock as
				// it is and saves nothing.
				if (!value.equals(lock_password)) {
					Toast.makeText(activity, "Wrong password.", Toast.LENGTH_SHORT).show();
					return;
				}
				is_locked = false;
				save_registry(activity);
				Toast.makeText(activity, "The configuration is unlocked.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private interface Password {
		void entered(String value);
	}

	private static void ask_password(Activity activity, String title, final Password password) {
		final EditText input = new EditText(activity);
		input.setInputType(android.text.InputType.TYPE_CLASS_TEXT
				| android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Cancel has no listener and only closes the dialog, so entered runs only on Ok.
		new AlertDialog.Builder(activity).setTitle(title).setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						password.entered(input.getText().toString());
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
