/*
 * A particle type built from a PARTICLE record's PDG ID, name, charge and mass. LCDMCParticle
 * creates one for each particle and reads its mass from it.
 */
package hep.lcd.io.ascii.handler;

import hep.physics.ParticleType;

class LCDParticleType implements ParticleType {
	private int pdgid;
	private String name;
	private double charge;
	private double mass;

	LCDParticleType(int pdgid, String name, double charge, double mass) {
		this.pdgid = pdgid;
		this.name = name;
		this.charge = charge;
		this.mass = mass;
	}

	public int getPDGID() {
		return pdgid;
	}

	public String getName() {
		return name;
	}

	public double getCharge() {
		return charge;
	}

	public double getMass() {
		return mass;
	}
}
