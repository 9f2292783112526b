package hep.lcd.event;

import java.util.Enumeration;

/**
 * getNTracks() is the number of Tracks that getTracks() enumerates.
 */
public interface TrackList {
	int getNTracks();
	/** An Enumeration of Track. */
	Enumeration getTracks();
}
