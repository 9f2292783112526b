// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

/**
 * What a Job runs over its events.
 */
public interface EventAnalyzer {
	void beforeFirstEvent();
	void processEvent(EventHeader event);
	void afterLastEvent();
}
