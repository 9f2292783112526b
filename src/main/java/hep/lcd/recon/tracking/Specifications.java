package hep.lcd.recon.tracking;

/**
 * The geometry and resolution of a tracking device, in cm.
 */
public interface Specifications {
	double getInnerRadius();
	double getOuterRadius();
	/**
	 * Zero where an implementation has not been given a resolution.
	 */
	double getRPhiResolution();
	double getZResolution();
}
