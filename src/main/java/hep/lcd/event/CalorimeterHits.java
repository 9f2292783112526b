package hep.lcd.event;

import java.util.Enumeration;

/**
 * getNHits() is the number of CalorimeterHits that getHits() enumerates.
 */
public interface CalorimeterHits {
	int getNHits();
	/** An Enumeration of CalorimeterHit. */
	Enumeration getHits();
}
