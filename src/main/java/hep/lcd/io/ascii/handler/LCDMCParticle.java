/*
 * Parses one PARTICLE record into a particle that keeps a link to the event's particle list.
 * Parent and daughters are therefore found by list position instead of stored references. The
 * numbers after the name stay in v; charge and mass go into an LCDParticleType, and status, status
 * code and parent are also cached as ints.
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.MCParticle;
import hep.physics.Particle;
import hep.physics.ParticleEnumeration;
import hep.physics.ParticleType;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * A PARTICLE record: pdgid name charge mass status statusCode parent E px py pz x y z calEntryZ.
 * The parent is the number of another particle of the event, -1 for none.
 */
class LCDMCParticle implements MCParticle {
	private LCDList particles;
	private int index;
	private ParticleType type;
	private int status;
	private int statusCode;
	private int parent;
	private double[] v;

	LCDMCParticle(LCDList particles, StringTokenizer t) {
		this.particles = particles;
		// The reader appends the particle right after construction, so the size before that equals
		// its position in the list.
		index = particles.size();
		int pdgid = Integer.parseInt(t.nextToken());
		String name = t.nextToken();
		// v[0] is charge, v[1] mass, v[2] status, v[3] status code, v[4] parent, v[5] energy,
		// v[6..8] momentum, v[9..11] origin and v[12] calorimeter entry z.
		v = LCDEventReader.numbers(t);
		type = new LCDParticleType(pdgid, name, v[0], v[1]);
		status = (int) v[2];
		statusCode = (int) v[3];
		parent = (int) v[4];
	}

	public ParticleType getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Particle getParent() {
		// A negative parent means none. Otherwise the number indexes the same list, so a parent
		// listed later in the file is found once it has been read.
		return parent < 0 ? null : (Particle) particles.elementAt(parent);
	}

	public ParticleEnumeration getDaughters() {
		// Scans the whole event list on every call and collects, in file order, the particles
		// whose parent equals this index.
		LCDList daughters = new LCDList();
		for (Enumeration e = particles.elements(); e.hasMoreElements();) {
			LCDMCParticle p = (LCDMCParticle) e.nextElement();
			if (p.parent == index) daughters.addElement(p);
		}
		return daughters.particles();
	}

	public double getMass() {
		return type.getMass();
	}

	public double getEnergy() {
		return v[5];
	}

	public double[] getMomentum() {
		// Returns a new array on each call.
		return new double[] { v[6], v[7], v[8] };
	}

	public double getPX() {
		return v[6];
	}

	public double getPY() {
		return v[7];
	}

	public double getPZ() {
		return v[8];
	}

	public double getOriginX() {
		return v[9];
	}

	public double getOriginY() {
		return v[10];
	}

	public double getOriginZ() {
		return v[11];
	}

	public double getCalorimeterEntryZ() {
		return v[12];
	}
}
