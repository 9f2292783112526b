// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis.partition;

/**
 * Equal bins from low to high. A bin holds the sum of its weights, or with an EfficiencyBinner
 * their mean.
 */
public class FixedPartition extends Partition {
	private double low;
	private double high;
	private double[] sums;
	private int[] counts;
	private boolean means = false;

	public FixedPartition(double low, double high, int nBins) {
		this.low = low;
		this.high = high;
		sums = new double[nBins];
		counts = new int[nBins];
	}

	public FixedPartition(double low, double high, EfficiencyBinner binner) {
		this(low, high, binner.nBins);
		means = true;
	}

	public void fill(double x, double weight) {
		super.fill(x, weight);
		if (x < low || x >= high) return;
		int i = (int) ((x - low) / (high - low) * sums.length);
		sums[i] += weight;
		counts[i]++;
	}

	public double getBin(int i) {
		if (!means) return sums[i];
		return counts[i] == 0 ? 0. : sums[i] / counts[i];
	}

	public String toString() {
		StringBuffer s = new StringBuffer(super.toString() + "; " + sums.length + " bins from " + low + " to " + high + ":");
		for (int i = 0; i < sums.length; i++)
			s.append(" " + (float) getBin(i));
		return s.toString();
	}
}
