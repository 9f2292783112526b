// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tree of folders holding histograms. One folder is the default, where histograms are made and
 * found by name; a folder is made on its first use.
 */
public class HistogramFolder {
	static HistogramFolder root = new HistogramFolder("", null);
	private static HistogramFolder current = root;

	private String name;
	private HistogramFolder parent;
	private Vector children = new Vector();
	private Vector histograms = new Vector();

	private HistogramFolder(String name, HistogramFolder parent) {
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Paths are absolute ("/a/b") or relative to the default folder ("a", "../a", "..").
	 */
	public static void setDefaultFolder(String path) {
		HistogramFolder folder = path.startsWith("/") ? root : current;
		for (StringTokenizer t = new StringTokenizer(path, "/"); t.hasMoreTokens();) {
			String part = t.nextToken();
			if (!"..".equals(part)) folder = folder.child(part);
			else if (folder.parent != null) folder = folder.parent;
		}
		current = folder;
	}

	public static HistogramFolder getDefaultFolder() {
		return current;
	}

	public Enumeration getChildren() {
		return children.elements();
	}

	/** Kept for the host; this stand-in never rewinds. */
	public void setClearOnRewind(boolean clear) {
	}

	private HistogramFolder child(String childName) {
		for (Enumeration e = children.elements(); e.hasMoreElements();) {
			HistogramFolder f = (HistogramFolder) e.nextElement();
			if (f.name.equals(childName)) return f;
		}
		HistogramFolder f = new HistogramFolder(childName, this);
		children.addElement(f);
		return f;
	}

	Histogram get(String histogramName) {
		for (Enumeration e = histograms.elements(); e.hasMoreElements();) {
			Histogram h = (Histogram) e.nextElement();
			if (h.name.equals(histogramName)) return h;
		}
		return null;
	}

	/** A new histogram takes the place of one of the same name. */
	void add(Histogram h) {
		histograms.removeElement(get(h.name));
		histograms.addElement(h);
	}

	void print() {
		if (!histograms.isEmpty()) {
			System.out.println(path() + "/");
			for (Enumeration e = histograms.elements(); e.hasMoreElements();)
				System.out.println("  " + e.nextElement());
		}
		for (Enumeration e = children.elements(); e.hasMoreElements();)
			((HistogramFolder) e.nextElement()).print();
	}

	private String path() {
		return parent == null ? "" : parent.path() + "/" + name;
	}
}
