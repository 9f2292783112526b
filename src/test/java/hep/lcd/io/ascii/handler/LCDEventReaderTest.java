/*
 * Reads the muon-pair text event and checks that each record type lands in the event model, links
 * included. The second test keeps one calorimeter hit and enumerates other hit lists before
 * reading it, to check that the kept hit still reports its own tower and energies.
 */
package hep.lcd.io.ascii.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import hep.lcd.TestEvents;
import hep.lcd.event.CalorimeterHit;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MCParticle;
import hep.lcd.event.Track;
import hep.lcd.event.TrackerHit;
import hep.physics.Particle;
import hep.physics.ParticleEnumeration;

import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;

public class LCDEventReaderTest {
	@Test
	public void readsAnEventFileIntoTheEventModel() throws Exception {
		LCDEventReader reader = new LCDEventReader(new StringReader(TestEvents.MUONS));
		LCDEvent event = reader.read();
		assertEquals(7, event.getRunNumber());
		assertEquals(42, event.getEventNumber());

		// The comment line and the blank line are skipped, leaving the Z0 and the two muons.
		assertEquals(3, event.getMCParticles().size());
		ParticleEnumeration pe = event.getMCParticles().particles();
		Particle z = pe.nextParticle();
		MCParticle mu = (MCParticle) pe.nextParticle();
		assertEquals("mu-", mu.getType().getName());
		assertEquals(-1., mu.getType().getCharge(), 0.);
		assertEquals(1, mu.getStatusCode());
		assertEquals(40., mu.getPZ(), 0.);
		assertEquals(120., mu.getCalorimeterEntryZ(), 0.);
		// The mu- record's parent field 0 points at the first particle, the Z0, which in turn
		// lists both muons as daughters in file order.
		assertSame(z, mu.getParent());
		ParticleEnumeration daughters = z.getDaughters();
		assertSame(mu, daughters.nextParticle());
		assertEquals(-13, daughters.nextParticle().getType().getPDGID());

		TrackerHit vxd = (TrackerHit) event.getVXDHits().getHits().nextElement();
		assertEquals(1.2, vxd.getPoint()[1], 0.);
		// The hit's last field, 1, is a particle index; it gives the mu-, since the Z0 is 0.
		assertSame(mu, vxd.getMCParticle());
		assertEquals(3, ((TrackerHit) event.getTrackerHits().getHits().nextElement()).getLayer());

		CalorimeterHit em = (CalorimeterHit) event.getEMCalorimeterHits().getHits().nextElement();
		assertEquals(201010, em.getTowerID());
		// After the tower ID and energy, an EMHIT holds particle-energy pairs, here the mu- with
		// 0.3 and particle 2 with 0.2; a LUMHIT with no pairs gives an empty list.
		assertEquals(2, em.getMCParticles().length);
		assertSame(mu, em.getMCParticles()[0]);
		assertEquals(0.2, em.getContributedEnergy()[1], 0.);
		assertEquals(1, event.getLUMCalorimeterHits().getNHits());
		assertEquals(0, ((CalorimeterHit) event.getLUMCalorimeterHits().getHits().nextElement()).getMCParticles().length);
		assertEquals(401030, ((CalorimeterHit) event.getMuonCalorimeterHits().getHits().nextElement()).getTowerID());
		assertEquals(1, event.getMuonStripHits().getNHits());

		Track t = (Track) event.getTrackList().getTracks().nextElement();
		assertEquals(0., t.getPX(), 1e-6);
		assertEquals(30., t.getPY(), 1e-6);
		// With phi0 = pi/2 the momentum points along y, and pz equals the transverse 30 times s =
		// 1.
		assertEquals(30., t.getPZ(), 1e-6);
		assertEquals(-0.0003, t.getTrackParameter(2), 0.);

		assertEquals(0, event.getEMClusters().getNClusters());
		// Past END the input is exhausted, so a second read gives null.
		assertNull(reader.read());
	}

	@Test
	public void aKeptCalorimeterHitReadsItsOwnDataAfterTheOtherListsAreEnumerated() throws Exception {
		LCDEvent event = TestEvents.read(TestEvents.MUONS);
		CalorimeterHit em = (CalorimeterHit) event.getEMCalorimeterHits().getHits().nextElement();
		for (Enumeration e = event.getHADCalorimeterHits().getHits(); e.hasMoreElements();)
			e.nextElement();
		for (Enumeration e = event.getMuonCalorimeterHits().getHits(); e.hasMoreElements();)
			e.nextElement();
		assertEquals(201010, em.getTowerID());
		assertEquals(0.5, em.getEnergy(), 0.);
		assertEquals(0.3, em.getContributedEnergy()[0], 0.);
	}
}
