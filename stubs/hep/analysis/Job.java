// Stand-in for the analysis host's API (hep.analysis): only the members this project calls.
package hep.analysis;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs every event of its source through its analyzers, then lists the histograms as plain text,
 * where the host would display them.
 */
public class Job {
	private String name;
	private EventSource source;
	private Vector analyzers = new Vector();

	public Job(String name) {
		this.name = name;
	}

	public void setEventSource(EventSource source) {
		this.source = source;
	}

	public void addEventAnalyzer(EventAnalyzer analyzer) {
		analyzers.addElement(analyzer);
	}

	public void go() throws IOException {
		for (Enumeration e = analyzers.elements(); e.hasMoreElements();)
			((EventAnalyzer) e.nextElement()).beforeFirstEvent();
		EventHeader event;
		while ((event = source.next()) != null)
			for (Enumeration e = analyzers.elements(); e.hasMoreElements();)
				((EventAnalyzer) e.nextElement()).processEvent(event);
		for (Enumeration e = analyzers.elements(); e.hasMoreElements();)
			((EventAnalyzer) e.nextElement()).afterLastEvent();
		System.out.println("======== Job " + name + ": histograms ========");
		HistogramFolder.root.print();
	}
}
