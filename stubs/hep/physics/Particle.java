// Stand-in for the outside particle API (hep.physics): only the members this project calls.
package hep.physics;

/**
 * A generated particle: its type, status, family and kinematics.
 */
public interface Particle {
	ParticleType getType();
	int getStatusCode();
	Particle getParent();
	ParticleEnumeration getDaughters();
	double getEnergy();
	double getMass();
	double[] getMomentum();
	double getPX();
	double getPY();
	double getPZ();
	double getOriginX();
	double getOriginY();
	double getOriginZ();
}
