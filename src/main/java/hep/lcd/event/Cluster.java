/*
 * A cluster's energy, number of hits and its position as radius, theta and phi.
 */
package hep.lcd.event;

public interface Cluster {
	double getEnergy();
	int getNHits();
	double getEnergyRadius();
	double getEnergyTheta();
	double getEnergyPhi();
}
