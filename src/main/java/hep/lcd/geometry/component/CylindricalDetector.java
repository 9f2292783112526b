package hep.lcd.geometry.component;

import hep.lcd.geometry.PropertySet;

import java.util.Properties;

/**
 * A detector component shaped as a cylinder or disc: radii and z from the beam spot, in cm.
 */
public class CylindricalDetector extends PropertySet {
	/**
	 * Every getter reads its value from the properties on each call; a missing property throws.
	 */
	public CylindricalDetector(String name, Properties properties) {
		super(name, properties);
	}

	public double getInnerRadius() {
		return getDouble("inner_radius");
	}

	public double getOuterRadius() {
		return getDouble("outer_radius");
	}

	public double getZInner() {
		return getDouble("z_inner");
	}

	public double getZOuter() {
		return getDouble("z_outer");
	}
}
