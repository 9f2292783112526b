package hep.lcd.event;

import java.util.Enumeration;

/**
 * getNHits() is the number of MuonStripHits that getHits() enumerates.
 */
public interface MuonStripHits {
	int getNHits();
	/** An Enumeration of MuonStripHit. */
	Enumeration getHits();
}
