package hep.lcd.recon;

/**
 * The range of event numbers to analyse: every event.
 */
public class Reconstruction {
	public static int getFirstEvent() {
		return 1;
	}

	/**
	 * Integer.MAX_VALUE so that no event number is past the last.
	 */
	public static int getLastEvent() {
		return Integer.MAX_VALUE;
	}
}
