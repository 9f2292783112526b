/*
 * A particle type, given as a name and an integer index.
 */
package hep.lcd.event;

public interface ExtendedParticleType {
	String getName();
	int getIndex();
}
