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
		for (int layer = 4; layer >= 0; layer--) {
			double r = 1.2 * (layer + 1);
			hits += "VXDHIT " + layer + " " + (-r * r / 6667) + " " + r + " 0 0.00003 0\n";
			hits += "VXDHIT " + layer + " " + r + " " + (-r * r / 6667) + " " + r + " 0.00003 1\n";
		}
		return "EVENT 1 1\n"
			+ "PARTICLE -211 pi- -1 0.1396 0 1 -1 30 0 30 0 0 0 0 0\n"
			+ "PARTICLE 211 pi+ 1 0.1396 0 1 -1 42.4 30 0 30 0 0 0 0\n" + hits
			+ "TRACK 0 1.5707963 -0.0003 0 0\n"
			+ "TRACK 0 0 0.0003 0 1\n" + "END\n";
	}

	@Test
	public void eachTrackGetsTheFiveVertexHitsOfItsOwnParticle() throws Exception {
		final LCDEvent event = TestEvents.read(event());
		EventTracker tracker = new EventTracker();
		final CCDReco ccd = new CCDReco(tracker);
		final Driver driver = new Driver();
		driver.add(tracker);
		driver.add(ccd);
		TestEvents.printed(new Runnable() {
			public void run() {
				driver.processEvent(event);
			}
		});
		ParticleEnumeration particles = event.getMCParticles().particles();
		for (int track = 0; track < 2; track++) {
			Object particle = particles.nextParticle();
			assertEquals(5, ccd.getNPoints(track));
			for (int ip = 1; ip <= 5; ip++) {
				assertSame(particle, ccd.getTrkHit(track, ip).getMCParticle());
				assertArrayEquals(ccd.getTrkHit(track, ip).getPoint(), ccd.getTrkPoint(track, ip), 0.);
			}
			assertEquals(1.2, Math.hypot(ccd.getTrkPoint(track, 1)[0], ccd.getTrkPoint(track, 1)[1]), 1e-3);
			assertArrayEquals(new double[] { 0., 0., 0. }, ccd.getTrkPoint(track, 6), 0.);
		}
	}
}
