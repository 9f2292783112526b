package hep.lcd.recon.tracking;

import hep.lcd.event.TrackerHit;

/**
 * The vertex-detector points found for each track of a tracker, numbered from 1.
 */
public interface VertexDetector {
	int getNPoints(int itrk);
	/**
	 * ip counts from 1 up to getNPoints(itrk).
	 */
	double[] getTrkPoint(int itrk, int ip);
	TrackerHit getTrkHit(int itrk, int ip);
}
