package hep.lcd.geometry.component;

import java.util.Properties;

/**
 * A calorimeter: its towers in phi, theta and layers.
 */
public class Calorimeter extends CylindricalDetector {
	public Calorimeter(String name, Properties properties) {
		super(name, properties);
	}

	/**
	 * Counts are stored as doubles and truncated toward zero, so 40.9 gives 40.
	 */
	public int getPhiBins() {
		return (int) getDouble("phi_bins");
	}

	public int getThetaBins() {
		return (int) getDouble("theta_bins");
	}

	public int getLayers() {
		return (int) getDouble("layers");
	}
}
