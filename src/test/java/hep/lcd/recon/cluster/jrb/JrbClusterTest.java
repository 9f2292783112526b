/*
 * Builds EM hit patterns with em(), clusters them through JrbDriver or JrbCluster, and checks
 * cluster counts, energies, hit counts and angles. It also checks JrbCluster's Monte Carlo summary
 * and the text file JrbDriver writes.
 */
package hep.lcd.recon.cluster.jrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hep.analysis.Histogram;
import hep.lcd.TestEvents;
import static hep.lcd.TestEvents.em;
import hep.lcd.event.Cluster;
import hep.lcd.event.LCDEvent;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Scanner;

import org.junit.Test;

public class JrbClusterTest {
	/** An event with a photon (particle 0) and a neutron (particle 1) and the given hits. */
	static String event(String hits) {
		return "EVENT 1 1\n"
			+ "PARTICLE 22 gamma 0 0 0 1 -1 10.0 10.0 0 0 0 0 0 0\n"
			+ "PARTICLE 2112 n 0 0.9396 0 1 -1 5.0 0 5.0 0 0 0 0 0\n"
			+ hits + "END\n";
	}

	/**
	 * Runs the driver's start hook before the event and returns the EM clusters in list order.
	 */
	static Cluster[] emClusters(String hits) throws Exception {
		LCDEvent event = TestEvents.read(event(hits));
		JrbDriver driver = new JrbDriver();
		driver.beforeFirstEvent();
		driver.processEvent(event);
		Cluster[] c = new Cluster[event.getEMClusters().getNClusters()];
		Enumeration e = event.getEMClusters().getClusters();
		for (int i = 0; i < c.length; i++)
			c[i] = (Cluster) e.nextElement();
		return c;
	}

	@Test
	public void twoSeparateShowersGiveTwoClusters() throws Exception {
		// The photon's hits at theta 40-41 and phi 100-102 on layers 0, 1, 4 and 5 sum to 0.1 +
		// 0.05 + 0.2 + 0.05 = 0.4 in 4 hits; the neutron's hits at theta 60-61 give 0.06 in 3.
		Cluster[] c = emClusters(em(0, 40, 100, 0.1, 0) + em(1, 40, 101, 0.05, 0) + em(4, 41, 100, 0.2, 0)
			+ em(5, 40, 102, 0.05, 0) + em(0, 60, 200, 0.03, 1) + em(1, 61, 201, 0.02, 1)
			+ em(2, 60, 200, 0.01, 1));
		assertEquals(2, c.length);
		assertEquals(0.4, c[0].getEnergy(), 1e-9);
		assertEquals(4, c[0].getNHits());
		assertEquals(0.06, c[1].getEnergy(), 1e-9);
		assertEquals(3, c[1].getNHits());
		// theta bin 40 of 90 and phi bin 100 of 360 in the barrel's 210-240 cm
		assertEquals(Math.acos((2 * 20 + 1 - 45) / 45.), c[0].getEnergyTheta(), 0.03);
		assertEquals(2 * Math.PI * 101 / 360, c[0].getEnergyPhi(), 0.02);
		double sinTheta = Math.sin(c[0].getEnergyTheta());
		assertTrue(c[0].getEnergyRadius() * sinTheta > 210 && c[0].getEnergyRadius() * sinTheta < 240);
	}

	@Test
	public void neighboursJoinAcrossThePhiWrapAndFromThePreviousLayerBin() throws Exception {
		// Phi bins 0 and 359 on layer 0 join across the wrap and layer 4 at bin 359 joins them,
		// while layer 12 stays alone.
		Cluster[] c = emClusters(em(0, 40, 0, 0.1, 0) + em(0, 40, 359, 0.1, 0) + em(4, 40, 359, 0.1, 0)
			+ em(12, 40, 0, 0.1, 0));
		assertEquals(2, c.length);
		assertEquals(3, c[0].getNHits());
		assertEquals(1, c[1].getNHits());
		// a third of the energy in the cell at phi 1 degree, two thirds at 359: just below 2 pi, not half way round
		assertEquals(2 * Math.PI - Math.PI / 540, c[0].getEnergyPhi(), 1e-5);
	}

	@Test
	public void checkMCCountsClustersOfTenOrMoreHits() throws Exception {
		String big = "";
		// Ten hits of 0.01 in one tower on layers 0 to 9, alternating between the two particles,
		// make a cluster of 10 hits with 0.1 energy and two particles.
		for (int layer = 0; layer < 10; layer++)
			big += em(layer, 40, 100, 0.01, layer % 2);
		String small = em(0, 60, 200, 0.03, 1) + em(1, 61, 201, 0.02, 1);
		JrbCluster cluster = new JrbCluster();
		LCDEvent first = TestEvents.read(event(small));
		// The same JrbCluster handles both events; the first holds only the 2-hit cluster, so no
		// cluster reaches ten hits.
		cluster.process(first);
		assertEquals(0, cluster.checkMC(first.getEMClusters().getClusters(), "test", false));
		LCDEvent second = TestEvents.read(event(big + small));
		cluster.process(second);
		assertEquals(1, cluster.checkMC(second.getEMClusters().getClusters(), "test", false));
		assertTrue(Histogram.find("Particles per test").toString().contains("entries 2, sum 2.0, mean 1.5"));
		assertTrue(Histogram.find("Particles per test (hit > 9)").toString().contains("entries 1, sum 1.0, mean 2.0"));
		assertTrue(Histogram.find("Energy per test (hit > 9)").toString().contains("mean 0.1"));
	}

	@Test
	public void jrbDriverWritesTheCellCountsToItsTextOutput() throws Exception {
		File events = File.createTempFile("events", ".txt");
		File output = File.createTempFile("jrb", ".txt");
		FileWriter w = new FileWriter(events);
		// One hit on layer 0 and one on layer 4 should show up as one cell in layer bin 0 and one
		// in layer bin 1.
		w.write(event(em(0, 40, 100, 0.1, 0) + em(4, 41, 100, 0.2, 0)));
		w.close();
		TestEvents.printed(new Runnable() {
			public void run() {
				try {
					JrbDriver.main(new String[] { events.getPath(), output.getPath() });
				}
				catch (Exception x) {
					throw new RuntimeException(x);
				}
			}
		});
		// The end-of-input delimiter makes the scanner return the whole file as one token.
		Scanner s = new Scanner(output).useDelimiter("\\Z");
		String text = s.next();
		s.close();
		assertTrue(text.contains("Layer bin 0: 1 cells were hit and 1 towers were hit\nLayer bin 1: 1 cells were hit"));
	}
}
