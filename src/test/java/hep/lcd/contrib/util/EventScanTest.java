/*
 * Runs EventScan over the muon-pair test event and checks its printout section by section;
 * sections are chosen by OR-ing its flags.
 */
package hep.lcd.contrib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hep.lcd.TestEvents;
import hep.lcd.event.LCDEvent;

import org.junit.Test;

public class EventScanTest {
	@Test
	public void dumpsTheChosenSectionsOfAnEvent() throws Exception {
		final LCDEvent event = TestEvents.read(TestEvents.MUONS);
		String out = TestEvents.printed(new Runnable() {
			public void run() {
				new EventScan(EventScan.MC | EventScan.EM | EventScan.MUON | EventScan.TRACKS
					| EventScan.EMCLUS).process(event);
			}
		});
		assertTrue(out.startsWith("============== Run 7 / event 42 =============="));
		assertTrue(out.contains(" *       13 mu-            50.000 Final   0 (  0.000,   0.000,   0.000) (   0.000,   30.000,   40.000)"));
		assertTrue(out.contains("      23 Z0            100.000 Inter   2"));
		assertTrue(out.contains("EM calorimeter information:\n      1 hits\n"));
		assertTrue(out.contains("Muon strip information:\n      1 hits\n"));
		// The track line shows momentum (0, 30, 30), then its magnitude 42.426, which is 30 times
		// root 2, then the five track parameters as read.
		assertTrue(out.contains("    1 tracks\n (  0.000,  30.000,  30.000)  42.426 ( 0.0000,  1.5708, -0.000300,  0.000000,  1.0000) "));
		assertTrue(out.contains("EM Cluster information:\n    0 clusters\n"));
		// No vertex flag was passed, so that section is left out.
		assertTrue(!out.contains("Vertex information"));
	}

	@Test
	public void fullListsEachHitAndNoFlagsPrintNothing() throws Exception {
		final LCDEvent event = TestEvents.read(TestEvents.MUONS);
		String out = TestEvents.printed(new Runnable() {
			public void run() {
				EventScan.printAll(event, EventScan.HAD | EventScan.FULL);
				new EventScan().process(event);
			}
		});
		// The whole output is only the HAD section from printAll, with one tower ID and energy per
		// hit, so a scan made with no flags prints nothing at all.
		assertEquals("============== Run 7 / event 42 ==============\n"
			+ "HAD calorimeter information:\n"
			+ "      1 hits\n"
			+ "      301020  0.250000\n\n"
			+ "=============================================\n", out);
	}
}
