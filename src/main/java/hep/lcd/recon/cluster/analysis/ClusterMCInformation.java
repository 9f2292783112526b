package hep.lcd.recon.cluster.analysis;

/**
 * The Monte Carlo truth of one cluster.
 */
public class ClusterMCInformation {
	private int maxcat;
	private int[] prim;

	/**
	 * prim is parallel to the cluster's getMCParticles(), in that order, and is held as given.
	 */
	ClusterMCInformation(int maxcat, int[] prim) {
		this.maxcat = maxcat;
		this.prim = prim;
	}

	/** The category of the particle that gave the cluster most energy. */
	public int getMaxcat() {
		return maxcat;
	}

	/** For each of the cluster's getMCParticles(), 1 if it is a final-state particle, else 0. */
	public int[] getPrim() {
		return prim;
	}
}
