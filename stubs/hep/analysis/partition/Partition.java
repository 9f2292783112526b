// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis.partition;

/**
 * What a histogram holds: its entries, the sum of their weights and their weighted mean.
 */
public class Partition {
	private int entries;
	private double sum;
	private double sumX;

	public void fill(double x, double weight) {
		entries++;
		sum += weight;
		sumX += weight * x;
	}

	public void clear() {
		entries = 0;
		sum = 0.;
		sumX = 0.;
	}

	public String toString() {
		return "entries " + entries + ", sum " + sum + ", mean " + (sum == 0. ? 0. : sumX / sum);
	}
}
