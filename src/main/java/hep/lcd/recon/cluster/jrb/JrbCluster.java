/*
 * Clusters each event's calorimeter hits, EM first and then hadronic, and stores the results in
 * the event under "EMClusters" and "HADClusters". For each part, hits are added into a
 * CalCellCollection that groups towers into coarser cells. The cells are then sorted, and a new
 * CalClusterCollection built from them makes the clusters. The geometry and cell collections are
 * built once, by Reinit on the first processed event, and are cleared and reused after that.
 * checkMC is a separate diagnostic that histograms Monte Carlo particle counts and energies per
 * cluster.
 */
package hep.lcd.recon.cluster.jrb;

import hep.analysis.Histogram;
import hep.lcd.event.CalorimeterHit;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MCParticle;
import hep.lcd.geometry.Detector;
import hep.lcd.geometry.component.Calorimeter;
import hep.lcd.recon.cluster.jrb.cl.CalCellCollection;
import hep.lcd.recon.cluster.jrb.cl.CalClusterCollection;
import hep.lcd.recon.cluster.jrb.cl.CellWidths;
import hep.lcd.recon.cluster.jrb.cl.ClusterDbg;
import hep.lcd.util.driver.AbstractProcessor;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class JrbCluster extends AbstractProcessor {

  /**
   * Reinit passes this writer on to both cell collections, so it must be set before the first
   * event. Null turns off file output and the flushes below.
   */
  private PrintWriter m_prWr = null;
  private final double hitThreshold = 0.001;
  private final double cellThreshold = 0.005;
  /**
   * Divisor for getRegion; for example, tower ID 123456789 gives region 12.
   */
  private static final int rgnDiv = 10000000;

  private Calorimeter emBrl = null;
  private Calorimeter emEc;

  private Calorimeter hadBrl;
  private Calorimeter hadEc;

  private CalCellCollection emCells;
  private CalClusterCollection emClusters;
  private CalCellCollection hadCells;
  private CalClusterCollection hadClusters;
  

  public void process( LCDEvent event ) {
    double em_ev = 0.0;
    double had_ev = 0.0;
    Enumeration hits;
    // emBrl stays null until Reinit runs, so it marks whether the detector has been read yet.
    if ( emBrl == null ) {
      Reinit();
    }
    hits = event.getEMCalorimeterHits().getHits();
    // Emptying the cells first keeps energy and hits from the previous event out of this one.
    emCells.clearAll();
    while ( hits.hasMoreElements() ) {
      CalorimeterHit ch = (CalorimeterHit)(hits.nextElement());
      double e = ch.getEnergy();
      em_ev += e;
      histogram( "EM Hit Energy" ).fill( e );
      emCells.addToCell( ch );
    }
    // Sorting must come before clustering, which is built from the sorted cells.
    emCells.sortCells();
    emClusters = new CalClusterCollection(emCells);
    emClusters.makeClusters();
    Vector clusters = emClusters.getClusters();
    event.put( "EMClusters", new FoundClusterList(clusters) );
    if ( m_prWr != null ) m_prWr.flush();


    // Do the same for the HAD hits
    hits = event.getHADCalorimeterHits().getHits();
    hadCells.clearAll();
    while ( hits.hasMoreElements() ) {
      CalorimeterHit ch = (CalorimeterHit)(hits.nextElement());
      double e = ch.getEnergy();
      getRegion(ch);
      had_ev += e;
      histogram( "Had  Hit Energy" ).fill( e );
      hadCells.addToCell( ch );
    }
    hadCells.sortCells();
    hadClusters = new CalClusterCollection(hadCells);
    hadClusters.makeClusters();
    Vector hclusters = hadClusters.getClusters();
    event.put( "HADClusters", new FoundClusterList(hclusters) );
    if ( m_prWr != null ) m_prWr.flush();
  }

  
  public void proxyHist( String name, int value )
  {
	  histogram(name).fill( value );
  }
  
   public JrbCluster() { 
	 super();
  }
  
  /**
   * Reads the detector components and builds both cell collections with groups of 2 phi, 2 theta
   * and 4 layer towers. The writer is copied into the collections here, so a later setFileOutput
   * does not reach them.
   */
  public void Reinit() {
	Detector detector = Detector.instance();
	// in Phi, Theta, Layer
	CellWidths emWidths = new CellWidths(2, 2, 4);
	CellWidths hadWidths = new CellWidths(2, 2, 4);
       emBrl = (Calorimeter) detector.getComponent("EM_Barrel");
       emEc = (Calorimeter) detector.getComponent("EM_EndCap");

      hadBrl = (Calorimeter) detector.getComponent("HAD_Barrel");
      hadEc = (Calorimeter) detector.getComponent("HAD_EndCap");
       emCells = new CalCellCollection(emBrl, emEc, emWidths);
       hadCells = new CalCellCollection(hadBrl, hadEc, hadWidths);
       emCells.setFileOutput( m_prWr );
      hadCells.setFileOutput( m_prWr );
  }
  
  // region index taken from the upper digits of the tower ID
  static int getRegion( CalorimeterHit ch ) {
    return ch.getTowerID()/rgnDiv;
  }

  public void setFileOutput( PrintWriter pr ) {
  	m_prWr = pr;
  }

  /**
   * Counts the distinct MC particles on each cluster's hits and fills histograms whose names end
   * in num. Returns how many clusters have at least 10 hits. For example, a 12-hit cluster touched
   * by 3 particles fills 3 into both particle histograms and raises the count by one.
   */
  public int checkMC(Enumeration ce, String num, boolean print)
  {
	  int n = 0;
	  ClusterDbg c;
	  
	  String partper = new String("Particles per "+num);
	  String partper2 = new String("Particles per "+num+" (hit > 9)");
	  String enerper = new String("Energy per "+num);
	  String enerper2 = new String("Energy per "+num+" (hit > 9)");
	  
	  Histogram p1 = histogram(partper);
	  Histogram p2 = histogram(partper2);
	  Histogram en1 = histogram(enerper);
	  Histogram en2 = histogram(enerper2);
	  
	  // Histograms are shared by name across calls, so each call clears those already filled.
	  if (p1.getPartition() != null) p1.getPartition().clear();
	  if (p2.getPartition() != null) p2.getPartition().clear();
	  if (en1.getPartition() != null) en1.getPartition().clear();
	  if (en2.getPartition() != null) en2.getPartition().clear();
  
	  while(ce.hasMoreElements())
	  {
		  c = (ClusterDbg) ce.nextElement();
		  Hashtable mPart = new Hashtable();
		  //find the number of particles
		  Enumeration ch = c.getHits();
		  while (ch.hasMoreElements())
	  	  {
			  CalorimeterHit hits = (CalorimeterHit) ch.nextElement();
			  MCParticle part[] = hits.getMCParticles();

			  for (int i = 0; i<part.length; i++)
			  {
			  	// Hashtable keys merge repeats, so a particle found on many hits counts once in
			  	// mPart.size().
			  	mPart.put(part[i],c);
			  }
		  }
	  
		  //fill particles per cluster histogram
		  if (c.getNHits() > 0)
		  {
			  p1.fill(mPart.size());
			  en1.fill(c.getEnergy());
		  }

		  //fill the particles per cluster with over 9 hit histogram
		  if (c.getNHits() >= 10)
		  {
			  c.printSummary();
			  p2.fill(mPart.size());
			  en2.fill(c.getEnergy());
			  n++;
		  }
				  
		  //print all of the clusters if wanted.
		  if (print)
		 	 c.print();		  
	  	
	  }
	  if ( m_prWr != null ) m_prWr.flush();
	  return( n );
  }

  /**
   * Writes to standard output, not to the file writer.
   */
  void println( String st ) {
    System.out.println( st );
  }
  
}
