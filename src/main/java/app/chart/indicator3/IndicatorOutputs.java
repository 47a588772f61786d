/*
 * Output registry used by indicator settings. Groups hold output names, and each name maps to a
 * display label. Indicators clear their group and re-add their outputs on every computation. Only
 * title and outputNames are serialized; the transient maps are rebuilt empty after reading.
 */
package app.chart.indicator3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicatorOutputs implements Serializable {
	transient int[] indices = null;
	transient String[] names = null;
	transient String[] labels = null;

	transient Map<String, List<String>> outputsByGroup = new HashMap<String, List<String>>();
	transient Map<String, String> labelsByName = new HashMap<String, String>();

	private String title = null;
	public List<String> outputNames = new ArrayList<>();

	/**
	 * Drops the labels for the group's names, then the group itself. An unknown group changes
	 * nothing.
	 */
	public void removeGroup(String groupName) {
		List<String> groupOutNames = outputsByGroup.get(groupName);
		if (groupOutNames == null) {
			outputsByGroup.remove(groupName);
			return;
		}
		for (int i = 0; i < groupOutNames.size(); i++) {
			labelsByName.remove(groupOutNames.get(i));
		}
		outputsByGroup.remove(groupName);

	}

	/**
	 * Returns the transient labels array, which is null after deserialization.
	 */
	public String[] getLabels() {
		return labels;
	}

	/**
	 * Creates the group on first use. The name check ignores case but the label map does not, so
	 * adding "Rsi" then "RSI" keeps one name in the group and two label keys. Adding the same
	 * exact name again only replaces its label.
	 */
	public void addOutput(String groupName, String name, String label) {
		List<String> groupOutNames = outputsByGroup.get(groupName);
		if (groupOutNames == null) {
			groupOutNames = new ArrayList<String>();
			outputsByGroup.put(groupName, groupOutNames);
		}

		boolean exists = false;
		for (int i = 0; i < groupOutNames.size(); i++) {
			if (name.equalsIgnoreCase(groupOutNames.get(i))) {
				exists = true;
				break;
			}
		}

		if (!exists)
			groupOutNames.add(name);

		labelsByName.put(name, label);
	}

	/**
	 * Field initializers of a Serializable class do not run on deserialization, so without this
	 * the transient maps would be null and addOutput would throw.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		outputsByGroup = new HashMap<String, List<String>>();
		labelsByName = new HashMap<String, String>();
	}
}
