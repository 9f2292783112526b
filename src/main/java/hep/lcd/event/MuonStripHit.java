/*
 * A hit in a muon strip, known only by its tower ID.
 */
package hep.lcd.event;

public interface MuonStripHit {
	int getTowerID();
}
