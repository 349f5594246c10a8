/*
 * Holds the main menu's entries as a static list in display order. ConnectListFragment shows each
 * entry through toString, which is its content, and passes the entry's id on a tap.
 */
package dk.zalnonia.telneti.dummy;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the main menu; each id is one that MainActivity.onItemSelected handles.
 */
public class DummyContent {

	public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

	static {
		ITEMS.add(new DummyItem("1", "Connect"));
		ITEMS.add(new DummyItem("2", "Configure"));
		ITEMS.add(new DummyItem("3", "Settings"));
		// The ids skip numbers, so the position of a tap is only used to find the item, and the
		// item's id is what gets passed on.
		ITEMS.add(new DummyItem("7", "Network status"));
		ITEMS.add(new DummyItem("8", "Help"));
		ITEMS.add(new DummyItem("9", "About"));
		ITEMS.add(new DummyItem("10", "Lock / unlock"));
	}

	public static class DummyItem {
		public String id;
		public String content;

		public DummyItem(String id, String content) {
			this.id = id;
			this.content = content;
		}

		@Override
		public String toString() {
			return content;
		}
	}
}
