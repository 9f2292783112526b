package hep.lcd.recon.cluster.analysis;

import hep.lcd.event.CalorimeterHit;
import hep.lcd.event.ClusterList;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MCParticle;
import hep.lcd.recon.cluster.util.AbstractCluster;
import hep.lcd.util.driver.AbstractProcessor;
import hep.physics.ParticleEnumeration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Compares a cluster list of the event with the Monte Carlo truth: which particles put energy into
 * which of the clusters that pass the cuts.
 */
public abstract class ClusterProcessor extends AbstractProcessor {
	/** The categories of final-state particles, as getCat numbers them. */
	String[] cats = { "gamma", "neutral h", "electron", "muon", "charged h", "other" };
	ClusterMCInformation mci;
	private String clist;
	private int hitcut;
	private double ecut;

	public ClusterProcessor(String clist, int hitcut, double ecut) {
		this.clist = clist;
		this.hitcut = hitcut;
		this.ecut = ecut;
	}

	/**
	 * @param refhash each MCParticle that put energy into a kept cluster, to its
	 *        MCParticleClusterInformation
	 * @param clhash each kept cluster to its ClusterMCInformation
	 */
	public abstract void analyzeClusters(LCDEvent event, Hashtable refhash, Hashtable clhash);

	/**
	 * Keeps the clusters of the list named clist with at least hitcut hits and ecut energy. Puts the
	 * Vector of final-state particles under "FSParticles" where the event has none.
	 */
	public void process(LCDEvent event) {
		// Done once per event: a later processor finds the list under FSParticles and reuses it.
		if (event.get("FSParticles") == null) {
			Vector fsp = new Vector();
			for (ParticleEnumeration e = event.getMCParticles().particles(); e.hasMoreParticles();) {
				MCParticle p = (MCParticle) e.nextParticle();
				if (p.getStatusCode() == 1) fsp.addElement(p);
			}
			event.put("FSParticles", fsp);
		}
		Hashtable refhash = new Hashtable();
		Hashtable clhash = new Hashtable();
		// The list must be in the event under clist and must hold AbstractClusters.
		for (Enumeration e = ((ClusterList) event.get(clist)).getClusters(); e.hasMoreElements();) {
			AbstractCluster cl = (AbstractCluster) e.nextElement();
			// Both cuts are inclusive: a cluster with exactly hitcut hits and ecut energy is kept.
			if (cl.getNHits() < hitcut || cl.getClusterEnergy() < ecut) continue;
			// Example: a particle in 3 hits giving 0.2, 0.5 and 0.1 sums to 0.8.
			Hashtable energies = new Hashtable();
			for (Enumeration h = cl.getHits(); h.hasMoreElements();) {
				CalorimeterHit hit = (CalorimeterHit) h.nextElement();
				MCParticle[] p = hit.getMCParticles();
				double[] contributed = hit.getContributedEnergy();
				for (int i = 0; i < p.length; i++) {
					Double sum = (Double) energies.get(p[i]);
					energies.put(p[i], new Double(contributed[i] + (sum == null ? 0. : sum.doubleValue())));
				}
			}
			MCParticle[] parts = cl.getMCParticles();
			int[] prim = new int[parts.length];
			MCParticle max = null;
			for (int i = 0; i < parts.length; i++) {
				prim[i] = parts[i].getStatusCode() == 1 ? 1 : 0;
				// Every particle from getMCParticles() occurs in some hit, so its sum exists.
				double energy = ((Double) energies.get(parts[i])).doubleValue();
				// Ties keep the earlier particle; max is chosen even among energies that are not
				// positive.
				if (max == null || energy > ((Double) energies.get(max)).doubleValue()) max = parts[i];
				// A particle that gave no positive energy is not linked to the cluster.
				if (energy <= 0.) continue;
				MCParticleClusterInformation info = (MCParticleClusterInformation) refhash.get(parts[i]);
				if (info == null) {
					info = new MCParticleClusterInformation(parts[i]);
					refhash.put(parts[i], info);
				}
				info.addCluster(cl, energy);
			}
			// max is null only for a cluster with no particles, which then gets the last category,
			// other.
			clhash.put(cl, new ClusterMCInformation(max == null ? cats.length - 1 : getCat(max), prim));
		}
		analyzeClusters(event, refhash, clhash);
	}

	/** The category of a particle, an index into cats. */
	int getCat(MCParticle p) {
		// The sign is dropped so particle and antiparticle share a category. Neutrinos are other,
		// and the remaining particles split by charge.
		int id = Math.abs(p.getType().getPDGID());
		if (id == 22) return 0;
		if (id == 11) return 2;
		if (id == 13) return 3;
		if (id == 12 || id == 14 || id == 16) return 5;
		return p.getType().getCharge() == 0 ? 1 : 4;
	}
}
