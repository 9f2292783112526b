// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis.partition;

/**
 * Makes a FixedPartition's bins hold the mean of their weights: the fraction of successes.
 */
public class EfficiencyBinner {
	int nBins;

	public EfficiencyBinner(int nBins) {
		this.nBins = nBins;
	}
}
