// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

/**
 * Filled with weight 1 for a success and 0 for a failure, so its sum over its entries is the
 * efficiency.
 */
public class EfficiencyPlot extends Histogram {
	private int entries;
	private double sum;

	public EfficiencyPlot(String name) {
		super(name);
	}

	public void fillW(double x, double weight) {
		super.fillW(x, weight);
		entries++;
		sum += weight;
	}

	public String toString() {
		return name + ": " + (entries == 0 ? "empty" : "entries " + entries + ", efficiency " + sum / entries);
	}
}
