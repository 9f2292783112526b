// Stand-in for the outside particle API (hep.physics): only the members this project calls.
package hep.physics;

public interface ParticleEnumeration {
	boolean hasMoreParticles();
	Particle nextParticle();
}
