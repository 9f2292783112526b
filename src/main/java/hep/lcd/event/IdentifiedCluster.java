package hep.lcd.event;

/**
 * A cluster with the particle types it was identified as, most likely first.
 */
public interface IdentifiedCluster {
	/**
	 * Where the array is not empty, element 0 is the most likely type.
	 */
	ExtendedParticleType[] getTypes();
}
