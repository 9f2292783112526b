/*
 * Runs the clustering as a standalone job over events read from the file named by the first
 * argument. It can also write diagnostics to a file named by the second, and adds a JrbCluster to
 * the driver.
 */
package hep.lcd.recon.cluster.jrb;

import hep.analysis.Job;
import hep.lcd.io.jas.LCDEventSource;
import hep.lcd.util.driver.Driver;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public final class JrbDriver extends Driver {

	private static PrintWriter prWr = null;

		/** Constructor that sets up the processor objects to be used.
		 */
  public JrbDriver() {
  	super();
	JrbCluster cl = new JrbCluster();
	cl.setFileOutput( prWr );
	add( cl );
  }

  public static void main( String args[] ) throws Exception {
  	LCDEventSource evin = new LCDEventSource(args[0]);
	PrintWriter pr = null;
	if ( 1 < args.length ) {
	  FileOutputStream fo = new FileOutputStream(args[1]);
	  pr = new PrintWriter( fo );
	}
  	Job j1 = new Job("JrbCluster");
	// Set before the driver is constructed, because the constructor hands prWr to its JrbCluster.
	prWr = pr;
	j1.setEventSource( evin );
	j1.addEventAnalyzer( new JrbDriver() );
	j1.go();
  }
  
}
