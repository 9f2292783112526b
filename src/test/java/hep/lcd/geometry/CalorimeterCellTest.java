/*
 * Checks tower-ID decoding. In these cases the ID is region times 10,000,000 plus layer times
 * 100,000, theta bin times 1000 and phi bin; regions 1 and 2 read as endcap and region 0 as
 * barrel.
 */
package hep.lcd.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CalorimeterCellTest {
	@Test
	public void decodesRegionLayerThetaAndPhiFromATowerID() {
		CalorimeterCell cell = new CalorimeterCell();
		cell.setTowerID(21205359);
		assertTrue(cell.isEndcap());
		assertEquals(12, cell.getLayer());
		assertEquals(5, cell.getThetaBin());
		assertEquals(359, cell.getPhiBin());
		cell.setTowerID(2989099);
		assertFalse(cell.isEndcap());
		assertEquals(29, cell.getLayer());
		assertEquals(89, cell.getThetaBin());
		assertEquals(99, cell.getPhiBin());
		cell.setTowerID(10000000);
		assertTrue(cell.isEndcap());
		assertEquals(0, cell.getLayer());
	}
}
