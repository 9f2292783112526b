package hep.lcd;

import hep.lcd.event.LCDEvent;
import hep.lcd.io.ascii.handler.LCDEventReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

/**
 * Hand-written events for the tests, and what a run prints.
 */
public class TestEvents {
	/** A Z decaying to a muon pair; particle 1 is the mu-, 2 the mu+. */
	public static final String MUONS = "# a test event\n"
		+ "EVENT 7 42\n"
		+ "PARTICLE 23 Z0 0 91.2 0 2 -1 100.0 0 0 0 0 0 0 0\n"
		+ "\n"
		+ "PARTICLE 13 mu- -1 0.1057 0 1 0 50.0 0 30.0 40.0 0 0 0 120.0\n"
		+ "PARTICLE -13 mu+ 1 0.1057 0 1 0 50.0 0 -30.0 -40.0 0 0 0 -120.0\n"
		+ "VXDHIT 0 0.0 1.2 0.0 0.00003 1\n"
		+ "TRACKERHIT 3 0.0 53.6 70.0 0.0000025 1\n"
		+ "EMHIT 201010 0.5 1 0.3 2 0.2\n"
		+ "HADHIT 301020 0.25 2 0.25\n"
		+ "LUMHIT 20000012 0.0015\n"
		+ "MUONHIT 401030 0.0008 1 0.0008\n"
		+ "MUONSTRIP 401030\n"
		+ "TRACK 0 1.5707963 -0.0003 0 1.0\n"
		+ "END\n";

	/** An EM barrel hit of one particle in the tower of layer, theta and phi bin. */
	public static String em(int layer, int theta, int phi, double e, int particle) {
		// The tower ID is layer * 100000 + theta * 1000 + phi, so em(1, 40, 101, ...) gives
		// 140101. The one particle is given the hit's whole energy.
		return "EMHIT " + (layer * 100000 + theta * 1000 + phi) + " " + e + " " + particle + " " + e + "\n";
	}

	public static LCDEvent read(String text) throws IOException {
		return new LCDEventReader(new StringReader(text)).read();
	}

	/** What the runnable prints on standard output. */
	public static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so everything printed is in the bytes before they are read.
		System.setOut(new PrintStream(bytes, true));
		try {
			run.run();
		}
		finally {
			// Standard output is put back even when the runnable throws.
			System.setOut(out);
		}
		return bytes.toString();
	}
}
