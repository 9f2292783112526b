package hep.lcd.contrib.mc.analysis;

import hep.lcd.event.MCParticle;

/**
 * A decaying particle and the particles it decayed into.
 */
public class MCDecay {
	public MCParticle Mother;
	/** The mother's momentum. */
	public double Px, Py, Pz;
	/** Sums over the particles added. */
	public double E = 0., px = 0., py = 0., pz = 0.;

	/**
	 * Px, Py and Pz keep the mother's momentum; the sums start at zero and change only through
	 * addParticle.
	 */
	public MCDecay(MCParticle mother) {
		Mother = mother;
		Px = mother.getPX();
		Py = mother.getPY();
		Pz = mother.getPZ();
	}

	/**
	 * A particle added twice is counted twice.
	 */
	public void addParticle(MCParticle particle) {
		E += particle.getEnergy();
		px += particle.getPX();
		py += particle.getPY();
		pz += particle.getPZ();
	}
}
