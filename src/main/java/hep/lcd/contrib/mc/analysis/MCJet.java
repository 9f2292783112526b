package hep.lcd.contrib.mc.analysis;

import hep.lcd.event.MCParticle;

/**
 * A parton and the particles it fragmented into; Mother is the parton.
 */
public class MCJet extends MCDecay {
	/**
	 * The parton is the mother; the sums start at zero as in MCDecay.
	 */
	public MCJet(MCParticle parton) {
		super(parton);
	}
}
