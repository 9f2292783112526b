/*
 * Adapts LCDEventReader to the host's EventSource. The file is opened in the constructor, and each
 * call to next returns the following event, or null once the file ends.
 */
package hep.lcd.io.jas;

import hep.analysis.EventHeader;
import hep.analysis.EventSource;
import hep.lcd.io.ascii.handler.LCDEventReader;

import java.io.FileReader;
import java.io.IOException;

/**
 * The host's event source for a text event file.
 */
public class LCDEventSource implements EventSource {
	private LCDEventReader reader;

	public LCDEventSource(String file) throws IOException {
		reader = new LCDEventReader(new FileReader(file));
	}

	public EventHeader next() throws IOException {
		return reader.read();
	}
}
