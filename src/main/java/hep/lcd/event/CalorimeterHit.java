package hep.lcd.event;

/**
 * getMCParticles() and getContributedEnergy() are parallel: entry k of each belongs together.
 */
public interface CalorimeterHit {
	int getTowerID();
	double getEnergy();
	/** The particles that deposited energy in the hit. */
	MCParticle[] getMCParticles();
	/** The energy each of getMCParticles() deposited. */
	double[] getContributedEnergy();
}
