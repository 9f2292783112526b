/*
 * Passes the host's three lifecycle calls on to every added processor in insertion order; a
 * processor added twice runs twice.
 */
package hep.lcd.util.driver;

import hep.analysis.EventAnalyzer;
import hep.analysis.EventHeader;
import hep.lcd.event.LCDEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The host's analyzer that runs its processors on each event, in the order they were added.
 */
public class Driver implements EventAnalyzer {
	private Vector processors = new Vector();

	public void add(AbstractProcessor processor) {
		processors.addElement(processor);
	}

	public void beforeFirstEvent() {
		for (Enumeration e = processors.elements(); e.hasMoreElements();)
			((AbstractProcessor) e.nextElement()).start();
	}

	/**
	 * Each event is cast to LCDEvent, so the host must hand only LCDEvents to this analyzer.
	 */
	public void processEvent(EventHeader event) {
		for (Enumeration e = processors.elements(); e.hasMoreElements();)
			((AbstractProcessor) e.nextElement()).process((LCDEvent) event);
	}

	public void afterLastEvent() {
		for (Enumeration e = processors.elements(); e.hasMoreElements();)
			((AbstractProcessor) e.nextElement()).stop();
	}
}
