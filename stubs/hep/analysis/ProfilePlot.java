// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The mean of the values filled under each label.
 */
public class ProfilePlot extends Histogram {
	private Vector labels = new Vector();
	private Hashtable sums = new Hashtable();
	private Hashtable counts = new Hashtable();

	public ProfilePlot(String name) {
		super(name);
	}

	public void fillW(String label, double value) {
		if (!labels.contains(label)) {
			labels.addElement(label);
			sums.put(label, new Double(0.));
			counts.put(label, new Integer(0));
		}
		sums.put(label, new Double(((Double) sums.get(label)).doubleValue() + value));
		counts.put(label, new Integer(((Integer) counts.get(label)).intValue() + 1));
	}

	public void clear() {
		labels.removeAllElements();
		sums.clear();
		counts.clear();
	}

	public String toString() {
		StringBuffer s = new StringBuffer(name + ":");
		for (Enumeration e = labels.elements(); e.hasMoreElements();) {
			Object label = e.nextElement();
			s.append(" " + label + " " + ((Double) sums.get(label)).doubleValue()
				/ ((Integer) counts.get(label)).intValue());
		}
		return s.toString();
	}
}
