// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

import hep.analysis.partition.Partition;

/**
 * A named histogram in the folder that was the default when it was made. Its partition, which
 * bins and sums what is filled, is made on the first fill unless one was set.
 */
public class Histogram {
	String name;
	private Partition partition;

	public Histogram(String name) {
		this.name = name;
		HistogramFolder.getDefaultFolder().add(this);
	}

	public Histogram(String name, Partition partition) {
		this(name);
		this.partition = partition;
	}

	/** The histogram of that name in the default folder, made on first use. */
	public static Histogram find(String name) {
		Histogram h = HistogramFolder.getDefaultFolder().get(name);
		return h != null ? h : new Histogram(name);
	}

	public void fill(double x) {
		fillW(x, 1.);
	}

	public void fillW(double x, double weight) {
		if (partition == null) partition = new Partition();
		partition.fill(x, weight);
	}

	public Partition getPartition() {
		return partition;
	}

	public void setPartition(Partition partition) {
		this.partition = partition;
	}

	public String toString() {
		return name + ": " + (partition == null ? "empty" : partition.toString());
	}
}
