/*
 * Provides reusable calorimeter hits that each hold only an index and forward every getter to the
 * static parent set by the latest create call. Hits are shared, so one obtained earlier reads from
 * whichever parent create last received.
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.CalorimeterHit;
import hep.lcd.event.MCParticle;

/**
 * Class for dealing with calorimeter hits.
 */
class LCDCalorimeterHit implements CalorimeterHit {

	private int index;
	/**
	 * Slot i always holds the hit with index i, so create can return it directly.
	 */
	private static LCDCalorimeterHit[] cache;
	private static LCDCalorimeterHits currentParent;

	static {
		expandCache(1000);
	}

	public double[] getContributedEnergy() {
		return currentParent.getContributedEnergy(index);
	}

	private LCDCalorimeterHit(int i) {
		index = i;
	}

	// Returns a shared cached hit; all hits read from the most recently given parent.
	public static LCDCalorimeterHit create(LCDCalorimeterHits hits, int i) {
		currentParent = hits;

		if (i >= cache.length)
			expandCache(i + 1);
		return cache[i];
	}

	public MCParticle[] getMCParticles() {
		return currentParent.getMCParticles(index);
	}

	public int getTowerID() {
		return currentParent.getTowerID(index);
	}

	public double getEnergy() {
		return currentParent.getEnergy(index);
	}

	private static void expandCache(int newSize) {
		int start;
		if (cache != null) {
			start = cache.length;
			// Growth at least doubles; for example, length 1000 and a request for 1001 gives 2000.
			newSize = Math.max(newSize, 2 * cache.length);
			LCDCalorimeterHit[] temp = new LCDCalorimeterHit[newSize];
			System.arraycopy(cache, 0, temp, 0, cache.length);
			cache = temp;

		} else {

			cache = new LCDCalorimeterHit[newSize];
			start = 0;
		}
		// Only the new slots are filled, so the copied hits keep their indexes.
		for (int i = start; i < newSize; i++)
			cache[i] = new LCDCalorimeterHit(i);
	}
}
