// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

/**
 * An event as the host passes it on: objects stored and read by name.
 */
public interface EventHeader {
	Object get(String name);
	void put(String name, Object value);
}
