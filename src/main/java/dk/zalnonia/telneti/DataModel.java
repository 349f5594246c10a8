package dk.zalnonia.telneti;

/**
 * One row of a list with a check box: its name and whether it is ticked.
 */
public class DataModel {

	public String name;
	public boolean checked;

	public DataModel(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}
}
