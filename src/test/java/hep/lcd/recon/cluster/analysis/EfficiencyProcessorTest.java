/*
 * Runs JrbCluster and then an EfficiencyProcessor over a four-particle event and reads the
 * per-category histograms, indexed by the constants below. Each particle counts with its kinetic
 * energy as weight. WtedTot takes every particle, WtedPID only those found in a cluster that
 * passes the hit and energy cuts, and WtedCID those that are also identified correctly.
 */
package hep.lcd.recon.cluster.analysis;

import static hep.lcd.TestEvents.em;
import static org.junit.Assert.assertEquals;

import hep.analysis.HistogramFolder;
import hep.lcd.TestEvents;
import hep.lcd.recon.cluster.jrb.JrbCluster;
import hep.lcd.util.driver.Driver;

import org.junit.Test;

public class EfficiencyProcessorTest {
	static final int GAMMA = 0, NEUTRAL_H = 1, OTHER = 5;

	/** Particles 0 gamma (KE 10), 1 neutron (KE 4.0604), 2 electron, 3 neutrino (KE 7). */
	static EfficiencyProcessor run(EfficiencyProcessor ep, String hits) throws Exception {
		HistogramFolder.setDefaultFolder("/");
		// Clustering is added first so that the EMClusters list exists when the processor reads
		// it.
		Driver driver = new Driver();
		driver.add(new JrbCluster());
		driver.add(ep);
		driver.beforeFirstEvent();
		driver.processEvent(TestEvents.read("EVENT 1 1\n"
			+ "PARTICLE 22 gamma 0 0 0 1 -1 10 10 0 0 0 0 0 0\n"
			+ "PARTICLE 2112 n 0 0.9396 0 1 -1 5 0 4.91 0 0 0 0 0\n"
			+ "PARTICLE 11 e- -1 0.000511 0 1 -1 20 0 0 20 0 0 0 0\n"
			+ "PARTICLE 12 nu_e 0 0 0 1 -1 7 0 0 -7 0 0 0 0\n" + hits + "END\n"));
		driver.afterLastEvent();
		return ep;
	}

	/**
	 * Four hits of 0.1 from the photon in adjacent towers over layers 0 to 3 form one cluster of 4
	 * hits and 0.4 energy.
	 */
	static final String SHOWER = em(0, 40, 100, 0.1, 0) + em(1, 40, 101, 0.1, 0) + em(2, 41, 100, 0.1, 0)
		+ em(3, 40, 100, 0.1, 0);

	@Test
	public void aParticleWhoseShowerFormsAClusterIsFoundAndOneWithoutIsMissed() throws Exception {
		EfficiencyProcessor ep = run(new EfficiencyProcessor("EMClusters", 3, 0., "found"), SHOWER);
		assertEquals(10., ep.WtedTot[GAMMA].getBin(0), 1e-9);
		assertEquals(10., ep.WtedPID[GAMMA].getBin(0), 1e-9);
		assertEquals(10., ep.WtedCID[GAMMA].getBin(0), 1e-9);
		// The neutron counts with 5 minus its mass 0.9396, which is 4.0604, but it leaves no hits,
		// so it is not found.
		assertEquals(5. - 0.9396, ep.WtedTot[NEUTRAL_H].getBin(0), 1e-9);
		assertEquals(0., ep.WtedPID[NEUTRAL_H].getBin(0), 0.);
		assertEquals(7., ep.WtedTot[OTHER].getBin(0), 1e-9);
		assertEquals(0., ep.WtedPID[OTHER].getBin(0), 0.);
	}

	@Test
	public void aParticleListedWithNoEnergyInTheClusterIsNotFound() throws Exception {
		// Tower 440100 is layer 4, theta 40, phi 100, next to the shower, and it lists the neutron
		// with zero energy.
		EfficiencyProcessor ep = run(new EfficiencyProcessor("EMClusters", 3, 0., "noenergy"), SHOWER
			+ "EMHIT 440100 0.1 0 0.1 1 0\n");
		assertEquals(10., ep.WtedPID[GAMMA].getBin(0), 1e-9);
		assertEquals(0., ep.WtedPID[NEUTRAL_H].getBin(0), 0.);
	}

	@Test
	public void aSecondProcessorStartingIntoTheSameFolderAddsToItsHistograms() throws Exception {
		run(new EfficiencyProcessor("EMClusters", 3, 0., "shared"), SHOWER);
		EfficiencyProcessor ep = run(new EfficiencyProcessor("EMClusters", 3, 0., "shared"), SHOWER);
		// Both runs use the folder name shared, so the photon's 10 is counted twice.
		assertEquals(20., ep.WtedPID[GAMMA].getBin(0), 1e-9);
	}

	@Test
	public void clustersBelowTheHitOrEnergyCutDoNotCount() throws Exception {
		// The shower has 4 hits and 0.4 energy, so a minimum of 5 hits or of 0.5 energy loses it,
		// while 4 hits and 0.4 keep it: the cuts include their bounds.
		assertEquals(0., run(new EfficiencyProcessor("EMClusters", 5, 0., "hitcut"), SHOWER).WtedPID[GAMMA].getBin(0), 0.);
		assertEquals(0., run(new EfficiencyProcessor("EMClusters", 3, 0.5, "ecut"), SHOWER).WtedPID[GAMMA].getBin(0), 0.);
		assertEquals(10., run(new EfficiencyProcessor("EMClusters", 4, 0.4, "atcut"), SHOWER).WtedPID[GAMMA].getBin(0), 1e-9);
	}

	@Test
	public void theBiggestContributorsCategoryDecidesACorrectIdentification() throws Exception {
		String neutronShower = "";
		String electronShower = "";
		for (int layer = 0; layer < 4; layer++) {
			neutronShower += "EMHIT " + (layer * 100000 + 40100) + " 0.25 1 0.2 0 0.05\n";
			electronShower += "EMHIT " + (layer * 100000 + 40100) + " 0.25 2 0.2 0 0.05\n";
		}
		// Each hit gives 0.2 to the neutron and 0.05 to the photon. The photon is still found, but
		// the neutron, as biggest contributor, decides the identification, so the neutron's weight
		// is the one counted as correct.
		EfficiencyProcessor ep = run(new EfficiencyProcessor("EMClusters", 3, 0., "byneutron"), neutronShower);
		assertEquals(10., ep.WtedPID[GAMMA].getBin(0), 1e-9);
		assertEquals(0., ep.WtedCID[GAMMA].getBin(0), 0.);
		assertEquals(5. - 0.9396, ep.WtedCID[NEUTRAL_H].getBin(0), 1e-9);
		ep = run(new EfficiencyProcessor("EMClusters", 3, 0., "byelectron"), electronShower);
		assertEquals(10., ep.WtedCID[GAMMA].getBin(0), 1e-9);
	}
}
