package hep.lcd.recon.cluster.jrb.cl;

import java.util.Vector;

/**
 * A cell of calorimeter hits as a cluster sees it.
 */
public interface ClusterCell {
	/**
	 * ClusterDbg weights radius, theta and phi by getEnergy().
	 */
	double getEnergy();
	/** The cell's CalorimeterHits. */
	Vector getHits();
	double getRadius();
	double getTheta();
	double getPhi();
	void print();
}
