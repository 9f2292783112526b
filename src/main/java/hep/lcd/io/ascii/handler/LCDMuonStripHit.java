/*
 * A muon strip hit holding only the tower ID parsed from its MUONSTRIP record.
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.MuonStripHit;

class LCDMuonStripHit implements MuonStripHit {
	private int towerID;

	LCDMuonStripHit(int towerID) {
		this.towerID = towerID;
	}

	public int getTowerID() {
		return towerID;
	}
}
