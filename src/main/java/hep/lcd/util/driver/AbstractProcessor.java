package hep.lcd.util.driver;

import hep.analysis.Histogram;
import hep.lcd.event.LCDEvent;

/**
 * One step of an analysis, run by a Driver on every event.
 */
public abstract class AbstractProcessor {
	/**
	 * Called once per event, in the order the processors were added to the Driver.
	 */
	public abstract void process(LCDEvent event);

	/** Called before the first event. */
	public void start() {
	}

	/** Called after the last event. */
	public void stop() {
	}

	/** The histogram of that name in the default folder, made on first use. */
	protected Histogram histogram(String name) {
		return Histogram.find(name);
	}
}
