package hep.lcd.recon.tracking;

import hep.lcd.event.TrackerHit;

/**
 * A tracking device with the tracks found in the current event. Its hits are kept by layer: those
 * of layer l are getIlon()[l] entries of the arrays from getIpoi()[l] on.
 */
public interface Tracker {
	/** "COMB" for a tracker whose hits include the vertex detector's. */
	String getType();
	Specifications getSpecifications();
	int getNTracks();
	/** d0, phi0, omega, z0 and s of track i. */
	double[] getTrkParam(int i);
	double[] getX();
	double[] getY();
	double[] getZ();
	TrackerHit[] getHits();
	/**
	 * The start of each layer's hits in getX, getY, getZ and getHits.
	 */
	int[] getIpoi();
	/**
	 * The number of hits on each layer.
	 */
	int[] getIlon();
}
