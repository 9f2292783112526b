// Stand-in for the outside particle API (hep.physics): only the members this project calls.
package hep.physics;

public interface ParticleType {
	int getPDGID();
	String getName();
	double getCharge();
	double getMass();
}
