package hep.lcd.event;

public interface TrackerHit {
	int getLayer();
	/** x, y, z in cm. */
	double[] getPoint();
	double getDEdx();
	/**
	 * LCDTrackerHit returns null where the record's particle number is negative.
	 */
	MCParticle getMCParticle();
}
