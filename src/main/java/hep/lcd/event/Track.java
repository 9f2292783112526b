package hep.lcd.event;

/**
 * LCDTrack derives the momentum from parameters 1, 2 and 4 and the field.
 */
public interface Track {
	double getPX();
	double getPY();
	double getPZ();
	/** The helix parameters d0, phi0, omega, z0, s by index 0 to 4. */
	double getTrackParameter(int i);
}
