package hep.lcd.geometry;

import java.util.Properties;

/**
 * One component of the detector: its properties by name.
 */
public class PropertySet {
	private String name;
	private Properties properties;

	public PropertySet(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	/**
	 * A missing property makes parseDouble throw NullPointerException; a value that is not a
	 * number throws NumberFormatException.
	 */
	public double getDouble(String property) {
		return Double.parseDouble(properties.getProperty(name + "." + property));
	}
}
