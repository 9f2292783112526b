package hep.lcd.event;

import hep.physics.Particle;

/**
 * Final-state tests use getStatusCode() == 1, not getStatus().
 */
public interface MCParticle extends Particle {
	/** The raw generator status. */
	int getStatus();
	/** Where the particle enters the calorimeter along z. */
	double getCalorimeterEntryZ();
}
