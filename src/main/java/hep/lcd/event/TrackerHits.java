package hep.lcd.event;

import java.util.Enumeration;

/**
 * getNHits() is the number of TrackerHits that getHits() enumerates.
 */
public interface TrackerHits {
	int getNHits();
	/** An Enumeration of TrackerHit. */
	Enumeration getHits();
}
