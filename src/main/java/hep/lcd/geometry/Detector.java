package hep.lcd.geometry;

import hep.lcd.geometry.component.Calorimeter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The default detector, read once from the resource detector.properties. A line "name = type"
 * makes a component of that type (Calorimeter or PropertySet); lines
 * "name.property = value" give its properties. Units are cm and Tesla.
 */
public class Detector {
	private static Detector theDetector;
	private Hashtable components = new Hashtable();

	/**
	 * Every property name is tried as a component; only lines whose value is Calorimeter or
	 * PropertySet make one, and the others are just properties.
	 */
	private Detector() throws IOException {
		Properties p = new Properties();
		InputStream in = Detector.class.getResourceAsStream("detector.properties");
		p.load(in);
		in.close();
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String type = p.getProperty(name);
			if ("Calorimeter".equals(type)) components.put(name, new Calorimeter(name, p));
			else if ("PropertySet".equals(type)) components.put(name, new PropertySet(name, p));
		}
	}

	/**
	 * The file is read on the first call only; synchronized so two threads cannot both read it. An
	 * IOException becomes an unchecked RuntimeException.
	 */
	public static synchronized Detector instance() {
		if (theDetector == null) {
			try {
				theDetector = new Detector();
			}
			catch (IOException x) {
				throw new RuntimeException("Cannot read the default detector: " + x);
			}
		}
		return theDetector;
	}

	/** The component of that name, or null. */
	public PropertySet getComponent(String name) {
		return (PropertySet) components.get(name);
	}
}
