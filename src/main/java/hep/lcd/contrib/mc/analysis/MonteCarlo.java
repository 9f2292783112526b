package hep.lcd.contrib.mc.analysis;

/**
 * Analysis of an event's Monte Carlo particles: its event type and decay mode.
 */
public interface MonteCarlo {
	/**
	 * Indexed by event type. Numeric names mark types that are never assigned.
	 */
	String[] EventName = { "0", "uds", "2", "3", "ccbar", "bbbar", "ttbar", "WW", "ZZ", "9",
		"NuNubar", "Bhabha", "12", "MuPair", "14", "Tau", "16", "Gamma Gamma" };
}
