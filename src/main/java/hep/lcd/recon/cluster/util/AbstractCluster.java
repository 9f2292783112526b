package hep.lcd.recon.cluster.util;

import hep.lcd.event.CalorimeterHit;
import hep.lcd.event.Cluster;
import hep.lcd.event.MCParticle;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The base of clusters: a group of calorimeter hits and their summed energy.
 */
public abstract class AbstractCluster implements Cluster {
	protected Vector hits = new Vector();
	protected double energy = 0.;

	/** An Enumeration of the cluster's CalorimeterHits. */
	public Enumeration getHits() {
		return hits.elements();
	}

	public int getNHits() {
		return hits.size();
	}

	public double getEnergy() {
		return energy;
	}

	/**
	 * Returns the same value as getEnergy(); ClusterProcessor cuts on this one.
	 */
	public double getClusterEnergy() {
		return energy;
	}

	/** Each particle that contributed to the cluster's hits, once. */
	public MCParticle[] getMCParticles() {
		// contains is a linear search, so this is quadratic in the number of particles. The order
		// is first appearance across the hits.
		Vector particles = new Vector();
		for (Enumeration e = hits.elements(); e.hasMoreElements();) {
			MCParticle[] p = ((CalorimeterHit) e.nextElement()).getMCParticles();
			for (int i = 0; i < p.length; i++)
				if (!particles.contains(p[i])) particles.addElement(p[i]);
		}
		MCParticle[] result = new MCParticle[particles.size()];
		particles.copyInto(result);
		return result;
	}
}
