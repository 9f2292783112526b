package hep.lcd.io.ascii.handler;

import hep.lcd.event.LCDEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * Reads events from a text event file: one record a line, fields separated by blanks, lines
 * starting with # and blank lines skipped. An event runs from its EVENT record to END.
 */
public class LCDEventReader {
	private BufferedReader in;

	public LCDEventReader(Reader in) {
		this.in = new BufferedReader(in);
	}

	/** The next event, or null at the end of the file. */
	public LCDEvent read() throws IOException {
		LCDEventImpl event = null;
		// Every record other than EVENT, a comment or a blank line needs an EVENT line before it
		// in the same event.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			StringTokenizer t = new StringTokenizer(line);
			if (!t.hasMoreTokens()) continue;
			// Any kind not tested below is taken as a calorimeter hit record.
			String kind = t.nextToken();
			if (kind.startsWith("#")) continue;
			// A second EVENT before END drops the records read so far.
			if ("EVENT".equals(kind))
				event = new LCDEventImpl(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()));
			else if ("END".equals(kind)) {
				event.finish();
				return event;
			}
			else if ("PARTICLE".equals(kind))
				event.particles.addElement(new LCDMCParticle(event.particles, t));
			else if ("VXDHIT".equals(kind))
				event.vxdHits.addElement(new LCDTrackerHit(event.particles, numbers(t)));
			else if ("TRACKERHIT".equals(kind))
				event.trackerHits.addElement(new LCDTrackerHit(event.particles, numbers(t)));
			else if ("MUONSTRIP".equals(kind))
				event.muonStrips.addElement(new LCDMuonStripHit(Integer.parseInt(t.nextToken())));
			else if ("TRACK".equals(kind))
				event.tracks.addElement(new LCDTrack(numbers(t)));
			else
				event.addCalorimeterHit(kind, numbers(t));
		}
		// A file that ends without END loses its last event.
		return null;
	}

	/**
	 * Takes every remaining token, so a record's numbers must run to the end of the line.
	 */
	static double[] numbers(StringTokenizer t) {
		double[] v = new double[t.countTokens()];
		for (int i = 0; i < v.length; i++)
			v[i] = Double.parseDouble(t.nextToken());
		return v;
	}
}
