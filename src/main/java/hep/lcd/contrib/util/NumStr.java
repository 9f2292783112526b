package hep.lcd.contrib.util;

import java.util.Locale;

/**
 * Numbers right-aligned in a field of the given width.
 */
public class NumStr
{
	/**
	 * A number wider than width is printed in full, not cut.
	 */
	public static String format(int n, int width)
	{
		return String.format("%" + width + "d", new Object[] { new Integer(n) });
	}

	/**
	 * Locale.US keeps the decimal point a dot whatever the default locale.
	 */
	public static String format(double x, int width, int decimals)
	{
		return String.format(Locale.US, "%" + width + "." + decimals + "f", new Object[] { new Double(x) });
	}
}
