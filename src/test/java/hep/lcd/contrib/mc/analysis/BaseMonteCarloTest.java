/*
 * Feeds hand-built generator records through a BaseMonteCarlo and checks how it names the event
 * and its decay and what it counts. Particles are numbered in the order written, so the three beam
 * records are 0 to 2, and the parent field of later records points back by those numbers.
 */
package hep.lcd.contrib.mc.analysis;

import static org.junit.Assert.assertEquals;

import hep.lcd.TestEvents;
import hep.lcd.event.LCDEvent;

import org.junit.Test;

public class BaseMonteCarloTest {
	static final String BEAMS = "PARTICLE 99999999 HepEvt 0 0 8 3 -1 500 0 0 0 0 0 0 0\n"
		+ "PARTICLE 11 e- -1 0.000511 0 3 0 250 0 0 250 0 0 0 0\n"
		+ "PARTICLE -11 e+ 1 0.000511 0 3 0 250 0 0 -250 0 0 0 0\n";

	/**
	 * Writes one record with mass 0.1 and 0 in every field not given; z goes into the third of the
	 * four fields after pz, the slot that the last test sets to 5.0 for its displaced pi-.
	 */
	static String particle(int pdgid, String name, double charge, int statusCode, int parent, double e,
		double px, double py, double pz, double z) {
		return "PARTICLE " + pdgid + " " + name + " " + charge + " 0.1 0 " + statusCode + " " + parent + " " + e
			+ " " + px + " " + py + " " + pz + " 0 0 " + z + " 0\n";
	}

	/**
	 * The W+ is particle 3 and the W- is particle 4; the u and dbar come from the W+ and the muon
	 * and antineutrino from the W-, so five records have status 1, and three of them, the two
	 * pions and the muon, are charged.
	 */
	static final String WW = BEAMS + particle(24, "W+", 1, 2, 0, 250, 100, 0, 0, 0)
		+ particle(-24, "W-", -1, 2, 0, 250, -100, 0, 0, 0)
		+ particle(2, "u", 0.667, 2, 3, 120, 60, 10, 0, 0) + particle(-1, "dbar", 0.333, 2, 3, 120, 40, -10, 0, 0)
		+ particle(211, "pi+", 1, 1, 5, 30, 30, 0, 0, 0) + particle(22, "gamma", 0, 1, 5, 10, 10, 0, 0, 0)
		+ particle(-211, "pi-", -1, 1, 6, 20, 0, 20, 0, 0) + particle(13, "mu-", -1, 1, 4, 40, -40, 0, 0, 0)
		+ particle(-14, "nu_mubar", 0, 1, 4, 35, -35, 0, 0, 0);

	static final String DDBAR = BEAMS + particle(1, "d", -0.333, 2, 0, 250, 100, 0, 0, 0)
		+ particle(-1, "dbar", 0.333, 2, 0, 250, -100, 0, 0, 0)
		+ particle(211, "pi+", 1, 1, 3, 20, 20, 0, 0, 0) + particle(22, "gamma", 0, 1, 4, 10, -10, 0, 0, 0);

	static final String MUPAIR = BEAMS + particle(13, "mu-", -1, 1, 0, 45, 0, 45, 0, 0)
		+ particle(-13, "mu+", 1, 1, 0, 45, 0, -45, 0, 0);

	/**
	 * Wraps the records in a run 1, event 1 frame, discards what process prints, and returns the
	 * same object so that a test can reuse it for the next event.
	 */
	static BaseMonteCarlo run(final BaseMonteCarlo mc, final String particles) throws Exception {
		final LCDEvent event = TestEvents.read("EVENT 1 1\n" + particles + "END\n");
		TestEvents.printed(new Runnable() {
			public void run() {
				mc.process(event);
			}
		});
		return mc;
	}

	@Test
	public void classifiesWWQuarkPairAndMuonPairEvents() throws Exception {
		BaseMonteCarlo mc = new BaseMonteCarlo(true);
		run(mc, WW);
		assertEquals("WW", mc.getEventName());
		assertEquals("WW->qqlv", mc.getDecayName());
		assertEquals(5, mc.getNFinal());
		assertEquals(3, mc.getNTracks());
		assertEquals(1, mc.getNMuons());
		assertEquals(10., mc.getPhotonEnergy(), 0.);
		assertEquals(35., mc.getMissingEnergy(), 0.);
		assertEquals(2, mc.getNPartons());
		// The same object is reused, so these counts show that process starts afresh: only the pi+
		// and the photon are final, and 20 is the pi+ energy alone.
		run(mc, DDBAR);
		assertEquals(1, mc.getEventType());
		assertEquals("uds", mc.getDecayName());
		assertEquals(2, mc.getNFinal());
		assertEquals(20., mc.getChEnergy(), 0.);
		run(mc, MUPAIR);
		assertEquals("MuPair", mc.getEventName());
		assertEquals("MuPair", mc.getDecayName());
		assertEquals(2, mc.getNTracks());
		assertEquals(0, mc.NNeutrals);
	}

	@Test
	public void decayPatternsOfWWAndZZ() throws Exception {
		String w = BEAMS + particle(24, "W+", 1, 2, 0, 250, 100, 0, 0, 0) + particle(-24, "W-", -1, 2, 0, 250, -100, 0, 0, 0);
		// The mu+ and nu_mu come from the W+ and the e- and nu_ebar from the W-, so both Ws decay
		// to a lepton and a neutrino.
		BaseMonteCarlo mc = run(new BaseMonteCarlo(false), w + particle(-13, "mu+", 1, 1, 3, 100, 100, 0, 0, 0)
			+ particle(14, "nu_mu", 0, 1, 3, 150, 0, 0, 0, 0) + particle(11, "e-", -1, 1, 4, 100, -100, 0, 0, 0)
			+ particle(-12, "nu_ebar", 0, 1, 4, 150, 0, 0, 0, 0));
		assertEquals("WW->lvlv", mc.getDecayName());
		run(mc, w + particle(2, "u", 0.667, 2, 3, 250, 100, 0, 0, 0) + particle(211, "pi+", 1, 1, 5, 250, 100, 0, 0, 0)
			+ particle(13, "mu-", -1, 1, 4, 100, -100, 0, 0, 0) + particle(-14, "nu_mubar", 0, 1, 4, 150, 0, 0, 0, 0));
		assertEquals("WW->10", mc.getDecayName());
		run(mc, BEAMS + particle(23, "Z0", 0, 2, 0, 250, 100, 0, 0, 0) + particle(23, "Z0", 0, 2, 0, 250, -100, 0, 0, 0)
			+ particle(2, "u", 0.667, 2, 3, 125, 100, 0, 0, 0) + particle(-2, "ubar", -0.667, 2, 3, 125, 0, 100, 0, 0)
			+ particle(211, "pi+", 1, 1, 5, 125, 100, 0, 0, 0) + particle(12, "nu_e", 0, 1, 4, 125, -100, 0, 0, 0)
			+ particle(-12, "nu_ebar", 0, 1, 4, 125, 0, -100, 0, 0));
		assertEquals("ZZ", mc.getEventName());
		assertEquals("ZZ->qqvv", mc.getDecayName());
	}

	@Test
	public void aFinalStateParticleSetsTheTypeOfAnUnidentifiedEvent() throws Exception {
		// Both B mesons are final and come straight from the beams, so no W or Z is present and
		// the final-state particles set the name.
		BaseMonteCarlo mc = run(new BaseMonteCarlo(false), BEAMS + particle(521, "B+", 1, 1, 0, 250, 100, 0, 0, 0)
			+ particle(-521, "B-", -1, 1, 0, 250, -100, 0, 0, 0));
		assertEquals("bbbar", mc.getEventName());
		assertEquals("bbbar", mc.getDecayName());
		run(mc, BEAMS + particle(12, "nu_e", 0, 1, 0, 250, 100, 0, 0, 0) + particle(-12, "nu_ebar", 0, 1, 0, 250, -100, 0, 0, 0));
		assertEquals("NuNubar", mc.getEventName());
		assertEquals(0, mc.getDecayType());
		assertEquals(500., mc.getMissingEnergy(), 0.);
	}

	@Test
	public void leadingProngsSkipANearlyCollinearRunnerUpAndDisplacedTracks() throws Exception {
		BaseMonteCarlo mc = run(new BaseMonteCarlo(false), BEAMS + particle(13, "mu-", -1, 1, 0, 45, 0, 45, 0, 0)
			+ particle(211, "pi+", 1, 1, 0, 30, 1, 30, 0, 0) + particle(-13, "mu+", 1, 1, 0, 45, 0, -45, 0, 0)
			+ particle(-211, "pi-", -1, 1, 0, 50, 50, 0, 0, 5.0));
		// The mu- is particle 3, the pi+ 4, the mu+ 5 and the pi- 6. The pi- has the most energy
		// but is the displaced one, and the pi+ runs almost along the mu-, so the leading pair is
		// the two muons, 3 and 5.
		assertEquals(4, mc.getNTracks());
		assertEquals(3, mc.getNProngs());
		assertEquals(-13, mc.getHighest2P()[1].getType().getPDGID());
		assertEquals(13, mc.getHighest2P()[0].getType().getPDGID());
		assertEquals(3, mc.getMaxPartNum()[0]);
		assertEquals(5, mc.getMaxPartNum()[1]);
	}
}
