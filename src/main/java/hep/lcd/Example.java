/*
 * Builds one Driver from several processors and hands it to a Job as its only event analyzer, with
 * events read by an LCDEventSource from the file named by the first argument.
 */
package hep.lcd;

import hep.analysis.Job;
import hep.lcd.contrib.mc.analysis.BaseMonteCarlo;
import hep.lcd.contrib.util.EventScan;
import hep.lcd.io.jas.LCDEventSource;
import hep.lcd.recon.cluster.analysis.EfficiencyProcessor;
import hep.lcd.recon.cluster.jrb.JrbCluster;
import hep.lcd.recon.tracking.EventTracker;
import hep.lcd.recon.tracking.ccd.CCDReco;
import hep.lcd.util.driver.Driver;

/**
 * Does the host's part: runs one Driver with the processors over the event file named by the
 * first argument.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Driver driver = new Driver();
		driver.add(new JrbCluster());
		driver.add(new EfficiencyProcessor("EMClusters", 3, 0.));
		driver.add(new BaseMonteCarlo(true));
		EventTracker tracker = new EventTracker();
		driver.add(tracker);
		// CCDReco is given the same EventTracker instance that was added to the driver on the line
		// before, so the two share it.
		driver.add(new CCDReco(tracker));
		// The EventScan flags are combined with bitwise OR into a single int.
		driver.add(new EventScan(EventScan.MC | EventScan.VXD | EventScan.TRACKER | EventScan.EM
			| EventScan.HAD | EventScan.LUM | EventScan.MUON | EventScan.TRACKS | EventScan.EMCLUS
			| EventScan.HADCLUS | EventScan.REFINED));
		Job job = new Job("Example");
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException before any event is
		// read. If FileReader cannot open the file, it throws an IOException, which main passes
		// on.
		job.setEventSource(new LCDEventSource(args[0]));
		job.addEventAnalyzer(driver);
		job.go();
	}
}
