// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

import hep.analysis.partition.FixedPartition;

public class Histogram1D extends Histogram {
	public Histogram1D(String name) {
		super(name);
	}

	/** The content of bin i of the fixed partition. */
	public double getBin(int i) {
		return ((FixedPartition) getPartition()).getBin(i);
	}
}
