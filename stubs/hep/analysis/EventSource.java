// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

import java.io.IOException;

/**
 * Where a Job takes its events from.
 */
public interface EventSource {
	/** The next event, or null after the last one. */
	EventHeader next() throws IOException;
}
