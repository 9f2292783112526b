package hep.lcd.recon.tracking.ccd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import hep.lcd.TestEvents;
import hep.lcd.event.LCDEvent;
import hep.lcd.recon.tracking.EventTracker;
import hep.lcd.util.driver.Driver;
import hep.physics.ParticleEnumeration;

import org.junit.Test;

public class CCDRecoTest {
	/**
	 * Two 30 GeV tracks from the origin, one along +y, one along +x at 45 degrees dip, with their
	 * vertex hits on the 5 layers; at 6 cm they bend by less than 0.01 cm.
	 */
	static String event() {
		String hits = "";
		// Layers are written outermost first, so the tracker must order the hits by layer itself.
		for (int layer = 4; layer >= 0; layer--) {
			double r = 1.2 * (layer + 1);
			// The x offset -r^2/6667 is the bend of omega 0.0003, about omega r^2 / 2. At 6 cm
			// that is 0.0054.
			hits += "VXDHIT " + layer + " " + (-r * r / 6667) + " " + r + " 0 0.00003 0\n";
			hits += "VXDHIT " + layer + " " + r + " " + (-r * r / 6667) + " " + r + " 0.00003 1\n";
		}
		return "EVENT 1 1\n"
			+ "PARTICLE -211 pi- -1 0.1396 0 1 -1 30 0 30 0 0 0 0 0\n"
			+ "PARTICLE 211 pi+ 1 0.1396 0 1 -1 42.4 30 0 30 0 0 0 0\n" + hits
			+ "TRACK 0 1.5707963 -0.0003 0 0\n"
			+ "TRACK 0 0 0.0003 0 1\n" + "END\n";
	}

	/**
	 * The vertex hit of a track from the origin (phi0, omega, z0, s) on the layer, its azimuth
	 * turned on by dphi.
	 */
	static String hit(int layer, double phi0, double omega, double z0, double s, double dphi) {
		double r = 1.2 * (layer + 1);
		// At radius r, a track from the origin has turned asin(r omega / 2) from phi0, clockwise
		// for positive omega.
		double a = phi0 - Math.asin(r * omega / 2) + dphi;
		return "VXDHIT " + layer + " " + r * Math.cos(a) + " " + r * Math.sin(a) + " " + (z0 + s * r) + " 0.00003 0\n";
	}

	static CCDReco run(final LCDEvent event, boolean vectorsOnly) {
		EventTracker tracker = new EventTracker();
		// The tracker is added first, so its arrays hold this event's hits when CCDReco runs.
		final CCDReco ccd = new CCDReco(tracker);
		ccd.vectorsOnly = vectorsOnly;
		final Driver driver = new Driver();
		driver.add(tracker);
		driver.add(ccd);
		TestEvents.printed(new Runnable() {
			public void run() {
				driver.processEvent(event);
			}
		});
		return ccd;
	}

	@Test
	public void eachTrackGetsTheFiveVertexHitsOfItsOwnParticle() throws Exception {
		LCDEvent event = TestEvents.read(event());
		CCDReco ccd = run(event, false);
		ParticleEnumeration particles = event.getMCParticles().particles();
		for (int track = 0; track < 2; track++) {
			Object particle = particles.nextParticle();
			assertEquals(5, ccd.getNPoints(track));
			for (int ip = 1; ip <= 5; ip++) {
				assertSame(particle, ccd.getTrkHit(track, ip).getMCParticle());
				assertArrayEquals(ccd.getTrkHit(track, ip).getPoint(), ccd.getTrkPoint(track, ip), 0.);
			}
			assertEquals(1.2, Math.hypot(ccd.getTrkPoint(track, 1)[0], ccd.getTrkPoint(track, 1)[1]), 1e-3);
			// Points past the fifth come back as zeros.
			assertArrayEquals(new double[] { 0., 0., 0. }, ccd.getTrkPoint(track, 6), 0.);
		}
	}

	static final String PION = "EVENT 1 1\nPARTICLE 211 pi+ 1 0.1396 0 1 -1 30 30 0 0 0 0 0 0\n";

	/** Also a hit past the last layer, on the radius such a layer would have, is dropped as noise. */
	@Test
	public void hitsOfATrackCrossingThePlusMinusPiSeamFormItsVector() throws Exception {
		// Inner hits lie just past pi and outer ones just below it, so their atan2 azimuths differ
		// in sign. At 1.2 cm the turn is 0.00018, and at 6 cm it is 0.0009.
		double phi0 = Math.PI + 0.0007;
		String hits = "VXDHIT 5 7.2 0 0 0.00003 0\n";
		for (int layer = 0; layer < 5; layer++)
			hits += hit(layer, phi0, 0.0003, 0, 0, 0);
		CCDReco ccd = run(TestEvents.read(PION + hits + "TRACK 0 " + phi0 + " 0.0003 0 0\nEND\n"), false);
		assertEquals(5, ccd.getNPoints(0));
	}

	@Test
	public void aFifthHitThatBendsOtherwiseThanTheFourBeforeItIsLeftOut() throws Exception {
		String hits = "";
		for (int layer = 0; layer < 5; layer++)
			hits += hit(layer, 0.3, 0.05, 0, 0, layer == 4 ? 0.01 : 0);
		CCDReco ccd = run(TestEvents.read(PION + hits + "TRACK 0 0.3 0.05 0 0\nEND\n"), false);
		assertEquals(4, ccd.getNPoints(0));
	}

	/**
	 * The second track has hits on layers 0-2 and meets the first's on layer 4; with vectors only, as
	 * the fallback takes the nearest hits, used or not.
	 */
	@Test
	public void aHitThatAnEarlierTrackHoldsIsNotGivenToAnother() throws Exception {
		String hits = "";
		for (int layer = 0; layer < 5; layer++)
			hits += hit(layer, 1, 0.0003, 0, 0, 0) + (layer < 3 ? hit(layer, 1, 0.0003, 0.6, -0.1, 0) : "");
		CCDReco ccd = run(TestEvents.read(PION + hits + "TRACK 0 1 0.0003 0 0\nTRACK 0 1 0.0003 0.6 -0.1\nEND\n"), true);
		assertEquals(5, ccd.getNPoints(0));
		assertEquals(0, ccd.getNPoints(1));
	}
}
