package hep.lcd.contrib.util;

/**
 * Strings padded with blanks to the given width.
 */
public class StrStr
{
	/**
	 * Pads on the right; a longer string comes back unshortened.
	 */
	public static String format(String s, int width)
	{
		return String.format("%-" + width + "s", new Object[] { s });
	}
}
