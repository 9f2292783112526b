/*
 * A tracker hit that keeps its record's numbers and resolves its particle through the event's
 * particle list.
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.MCParticle;
import hep.lcd.event.TrackerHit;

import java.util.Vector;

/**
 * A VXDHIT or TRACKERHIT record: layer x y z dEdx particle.
 */
class LCDTrackerHit implements TrackerHit {
	private Vector particles;
	private double[] v;

	LCDTrackerHit(Vector particles, double[] values) {
		this.particles = particles;
		v = values;
	}

	public int getLayer() {
		return (int) v[0];
	}

	public double[] getPoint() {
		// Returns a new array on each call.
		return new double[] { v[1], v[2], v[3] };
	}

	public double getDEdx() {
		return v[4];
	}

	public MCParticle getMCParticle() {
		// v[5] holds the particle index as a double. A negative value means no particle; otherwise
		// it is truncated to a position in the list.
		return v[5] < 0 ? null : (MCParticle) particles.elementAt((int) v[5]);
	}
}
