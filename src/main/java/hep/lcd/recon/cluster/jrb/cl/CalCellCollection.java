/*
 * Groups calorimeter hits into coarser cells by dividing each tower's phi, theta and layer indices
 * by bin widths. Each cell is found through a packed integer key in a Hashtable and is also listed
 * under its layer bin. A caller clears the collection, adds each hit with addToCell, then sorts
 * every layer bin by energy with sortCells before clustering reads the cells. Inner CalCell
 * objects find their neighbors through the same key table and compute their position lazily from
 * the detector dimensions. The neighbor Vectors are static, so each getNeighbors call overwrites
 * the previous result.
 */
package hep.lcd.recon.cluster.jrb.cl;

import hep.lcd.event.CalorimeterHit;
import hep.lcd.geometry.CalorimeterCell;
import hep.lcd.geometry.component.Calorimeter;
import hep.lcd.geometry.component.CylindricalDetector;
import hep.lcd.recon.cluster.jrb.util.BSort;
import hep.lcd.recon.cluster.jrb.util.Orderable;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CalCellCollection
{
  /**
   * Most keys one cell can have: 9 in the previous layer bin plus 8 in its own.
   */
  static final int nNeighbors = 17;
  static final int BRL_IX = 0;
  static final int EC_IX = 1;
  static final int BRL_MASK = 0x01;
  static final int EC_MASK = 0x02;

  /**
   * Static and reused by every cell of every collection; getNeighbors clears and refills them on
   * each call.
   */
  static Vector neighborKeys = new Vector(nNeighbors);
  static Vector neighbors = new Vector(nNeighbors);


  /**
   * Static scratch object that getCell loads with a tower ID to read its bin indices.
   */
  protected static CalorimeterCell aTower = new CalorimeterCell();
  PrintWriter prWr = null;
  PrintWriter out = null;


  public void setOutput( PrintWriter pr ) { out = pr; }
  
  ///  the cells, keyed by their bin indices
  protected Hashtable table;
  ///  the cells of each layer bin, sorted by energy
  protected Vector vecs[];
  ///  the number of hits in each layer bin 
  protected int nHitInLayerBin[];
  ///  the cells in an array
  protected CalCell cellArr[][];
  
  /// the actual detector (2 sub-dets)
  protected Calorimeter  cal[];
  /// total number of towers in each dim of the detector
  int nTowerPhi, nTowerTheta, nTowerLayer;
  /// dimensional info
  double minLayerDist[] = new double[2];
  /**
   * Indexed by BRL_IX or EC_IX. Barrel entries hold inner and outer radius, endcap entries inner
   * and outer z, and layerWidth is the span divided by the layer count.
   */
  double maxLayerDist[] = new double[2];
  double layerWidth[] = new double[2];
  
  // widths for grouping neighbors
  private int phiBinWidth = 2;
  private int thetaBinWidth = 2;
  int layerBinWidth = 4;
  // derived # of groups in each dim.
  int nPhiBin;
  int nThetaBin;
  int nLayerBin;
  /**
   * Towers in one cell, e.g. 2*2*4 = 16.
   */
  int towerPerBin;


  /**
   * Key layout: phi from bit 0, theta from bit 9, layer bin from bit 18, endcap flag at bit 31.
   * Phi and theta bins must stay below 512 for keys to stay distinct. For example, phi 3, theta 5
   * and layer 2 in the barrel give 3 + 2560 + 524288 = 526851.
   */
  private static final int phiShift = 0;
  private static final int thetaShift = 9;
  private static final int layerShift = 18;
  private static final int ecShift = 31;
				  // leave phi as the lower bits


  static final int initSize = 10;
  /**
   * Initial capacity and growth step for the layer and hit Vectors.
   */
  static final int incrSize = 10;

  protected Hashtable m_table;
  protected CalCell[] m_cells;
  /**
   * Set only by the no-argument sortByEnergy; sortCells and clearAll leave it as it is.
   */
  protected boolean sorted = false;


  private CalCellCollection() { 
     super();
     calcDerived();
  }

  /**
   * Leaves tower counts at zero and builds no storage. SetDetectors must run before hits are
   * added, since table and vecs are created only in calcDerived.
   */
  public CalCellCollection(CellWidths cellWidth) { 
    super();
    phiBinWidth = cellWidth.getPhiWidth();
    thetaBinWidth = cellWidth.getThetaWidth();
    layerBinWidth = cellWidth.getLayerWidth();
    cal = new Calorimeter[2];
  }


  /**
   * The barrel supplies the phi, theta and layer tower counts used for both parts.
   */
  public CalCellCollection(Calorimeter barrl, Calorimeter endCap, 
		  CellWidths cellWidth) { 
     super();
    phiBinWidth = cellWidth.getPhiWidth();
    thetaBinWidth = cellWidth.getThetaWidth();
    layerBinWidth = cellWidth.getLayerWidth();
    cal = new Calorimeter[2];
     cal[BRL_IX] = barrl;
     cal[EC_IX] = endCap;
     nTowerPhi = barrl.getPhiBins();
     nTowerTheta = barrl.getThetaBins();
     nTowerLayer = barrl.getLayers();
     calcDerived();
  }


  private void calcDerived() {
   // integer division rounded up
    nPhiBin = (nTowerPhi + (phiBinWidth-1))/phiBinWidth;
    nThetaBin = (nTowerTheta + (thetaBinWidth-1))/thetaBinWidth;
    nLayerBin = (nTowerLayer + (layerBinWidth-1))/layerBinWidth;

    CylindricalDetector brl = cal[BRL_IX];
    if (brl != null) 
    {
         minLayerDist[BRL_IX] = brl.getInnerRadius();
         maxLayerDist[BRL_IX] = brl.getOuterRadius();
	 layerWidth[BRL_IX] = 
		 (maxLayerDist[BRL_IX] - minLayerDist[BRL_IX])/nTowerLayer;
    }
    CylindricalDetector endcap = cal[EC_IX];
    if (endcap != null) 
    {
           minLayerDist[EC_IX] = endcap.getZInner();
           maxLayerDist[EC_IX] = endcap.getZOuter();
	   layerWidth[EC_IX] = 
		 (maxLayerDist[EC_IX] - minLayerDist[EC_IX])/nTowerLayer;
    }

    // Storage is created fresh each time, so calling SetDetectors again drops every existing cell.
    table = new Hashtable();
    vecs = new Vector[nLayerBin];
    cellArr = new CalCell[nLayerBin][];
    nHitInLayerBin = new int[nLayerBin];
    for (int ix=0; ix<nLayerBin; ix++) {
	vecs[ix] = new Vector(initSize, incrSize);
    }
    towerPerBin = phiBinWidth*thetaBinWidth*layerBinWidth;
  }  //  end of derived dimensions calculation.

  public void sortByEnergy() {
     for ( int ii = 0; ii < nLayerBin; ii++ ) {
        sortByEnergy( ii );
     }
     sorted = true;
  }
  /**
   * Copies the bin's cells into an array and orders it with BSort through greaterThan. The array
   * is kept in cellArr and the Vector is refilled in that order.
   */
  public void sortByEnergy( int layer ) {
     BSort hs = new BSort();
     CalCell[] vc = new CalCell[ vecs[layer].size() ];
     cellArr[layer] = vc;
     vecs[layer].copyInto( vc );
     hs.sort( vc );
     vecs[layer].removeAllElements();
     for ( int ih = 0; ih < vc.length; ih++ ) 
        vecs[layer].addElement( vc[ih] );
  }

  /**
   * Creates the cell on its first hit, then adds this hit's energy and the hit itself; getCell
   * raises the layer bin's hit count.
   */
  public void addToCell(CalorimeterHit ch) 
  {
     CalCell cell = getCell( ch );
     cell.m_energy += ch.getEnergy();
     cell.m_hits.addElement(ch);
  }
  
  public void setFileOutput( PrintWriter pr ) {
	  prWr = pr;
  }
  
  /**  sorts the cells of each layer bin by energy  */
  public void sortCells() {
     if ( prWr != null ) { prWr.println( " " ); }
     // Reports cell and hit counts per bin to each writer that is set; bins with no cells are not
     // sorted.
     for ( int ii = 0; ii < nLayerBin; ii++ ) {
        int nInLayer = vecs[ii].size();
	if ( out != null ) {
		out.print( "Layer bin " + ii +": "+
			nInLayer + " cells were hit" );
		   		out.println( " and " + 
			nHitInLayerBin[ii] + " towers were hit" );
	}
	if ( prWr != null ) {
		prWr.print( "Layer bin " + ii +": "+
			nInLayer + " cells were hit" );
		   		prWr.println( " and " + 
			nHitInLayerBin[ii] + " towers were hit" );
	}
        if ( 0 < nInLayer ) {
           sortByEnergy( ii );
        }
     }
     if ( prWr != null ) { 
         prWr.flush(); 
     }
  }

 /**
  * Only bins holding cells are touched. Clearing the table means the next hits create new CalCell
  * objects instead of reusing the cleared ones.
  */
 public void clearAll() {
    Enumeration vce;
    for ( int ii = 0; ii < nLayerBin; ii++ ) {
       if ( 0 != vecs[ii].size() ) {
	  vce = vecs[ii].elements();
	  while ( vce.hasMoreElements() ) {
	      ((CalCell)(vce.nextElement())).clear();
	  }
          vecs[ii].removeAllElements();
	  nHitInLayerBin[ii] = 0;
       }
    }
    table.clear();
 }


  private CalCell getCell(CalorimeterHit ch) 
  {
	int tower = ch.getTowerID();
	aTower.setTowerID(tower);
	// For example, tower phi index 7 with width 2 gives bin 3, and layer 9 with width 4 gives
	// layer bin 2. The layer bin indexes vecs, so it must be below nLayerBin; endcap towers use
	// the barrel layer count.
	int phiBin = aTower.getPhiBin()/phiBinWidth;
	int thetaBin = aTower.getThetaBin()/thetaBinWidth;
	int layer = aTower.getLayer()/layerBinWidth;
	int iEC = (aTower.isEndcap() ? EC_IX : BRL_IX );

	Integer k = getKey(phiBin, thetaBin, layer, iEC);
	CalCell cell = (CalCell) table.get(k);

	if (cell == null)
	{
		cell = new CalCell(phiBin, thetaBin, layer, iEC);

		table.put(k, cell);
		vecs[layer].addElement(cell);
	}
	// Counts every hit, including repeats into the same cell.
	nHitInLayerBin[layer]++;
	return cell;
  }

  /**
   * Packs phi and theta in the same places as the four-part key, with the layer and endcap bits
   * zero.
   */
  Integer getKey( int phiBin, int tanlBin )
  {
   return new Integer( phiBin + (tanlBin << thetaShift ));
  }
   Integer getKey( int phiBin, int tanlBin, int layerBin, int ecFlag )
  {
    return new Integer( 
       (phiBin << phiShift) + (tanlBin << thetaShift ) + 
		    (layerBin << layerShift) + (ecFlag << ecShift));
  }


   //**  Specialized initialization
  public void SetDetectors(Calorimeter brl, Calorimeter endc) {
     // Needed after the CellWidths-only constructor; calcDerived rebuilds all storage from these
     // counts.
     cal[BRL_IX] = brl;
     cal[EC_IX] = endc;
     nTowerPhi = brl.getPhiBins();
     nTowerTheta = brl.getThetaBins();
     /// Assumes layer count are the same for endcap.
     nTowerLayer = brl.getLayers();
     calcDerived();
   }


 //////////////////////////////////////////////////////////////////////
  public class CalCell implements ClusterCell, Orderable {
    /**
     * Sum of the energies of the hits added to this cell.
     */
    double m_energy = 0.0;
    int m_phiBin, m_thetaBin, m_layerBin;
    int m_ec;
    Vector m_hits;
    private boolean m_onBoundary = false;
    Object cluster = null;
    int clusterId = -1;
    int sortedIx = -1;
    /**  Cached, derived values, filled in by computeGeo()
	 */
    boolean geoValid = false;
    double x, y, z, layerDist, toBeam, radius, phi, theta;
    private Object flink, blink;

  public double getZ() {
      if ( !geoValid ) computeGeo();
      return z;
  }

  /**
   * Up to 17 keys: 9 in the previous layer bin, only when one exists, and 8 around the cell in its
   * own bin. The next layer bin is not included. Phi wraps from the first bin to the last; theta
   * does not, so keys past either theta end match no cell. Keys keep this cell's endcap flag.
   */
  private void getNeighborKeys() {
    	// For example, with 16 phi bins, bin 0 has previous bin 15, and bin 15 has next bin 0.
    	int prevPhi = m_phiBin-1;
    	int nextPhi = m_phiBin+1;
    	int prevTheta = m_thetaBin-1;
    	int nextTheta = m_thetaBin+1;
    	if ( prevPhi < 0 ) prevPhi = nPhiBin-1;
    	if ( nextPhi == nPhiBin ) nextPhi = 0;
	
     if (m_layerBin > 0)
     {
	int preLayer = m_layerBin-1;
        neighborKeys.addElement( getKey(m_phiBin, m_thetaBin, preLayer, m_ec) );
        neighborKeys.addElement( getKey(prevPhi, prevTheta, preLayer, m_ec) );
        neighborKeys.addElement( getKey(prevPhi, m_thetaBin, preLayer, m_ec) );
        neighborKeys.addElement( getKey(prevPhi, nextTheta, preLayer, m_ec) );
        neighborKeys.addElement( getKey(m_phiBin, prevTheta, preLayer, m_ec) );
        neighborKeys.addElement( getKey(m_phiBin, nextTheta, preLayer, m_ec) );
        neighborKeys.addElement( getKey(nextPhi, prevTheta, preLayer, m_ec) );
        neighborKeys.addElement( getKey(nextPhi, m_thetaBin, preLayer, m_ec) );
        neighborKeys.addElement( getKey(nextPhi, nextTheta, preLayer, m_ec) );
     }

        neighborKeys.addElement( getKey(prevPhi, prevTheta, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(prevPhi, m_thetaBin, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(prevPhi, nextTheta, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(m_phiBin, prevTheta, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(m_phiBin, nextTheta, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(nextPhi, prevTheta, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(nextPhi, m_thetaBin, m_layerBin, m_ec) );
        neighborKeys.addElement( getKey(nextPhi, nextTheta, m_layerBin, m_ec) );
  }

  public double getPhi() {
      if ( !geoValid ) computeGeo();
      return phi;

  }

  public double getX() {
      if ( !geoValid ) computeGeo();
      return x;
  }

  public double getToBeam() {
      if ( !geoValid ) computeGeo();
      return toBeam;

  }


  /**
   * Looks up each key in the collection's table and keeps only cells that exist, so unhit cells
   * drop out. The returned Vector is the shared static one.
   */
  public Vector getNeighbors() {
     neighbors.removeAllElements();
     neighborKeys.removeAllElements();
     getNeighborKeys();
     for ( int i=0; i<neighborKeys.size(); i++ ) {
	  CalCell cc = (CalCell)(table.get( neighborKeys.elementAt(i) ));
	  if ( cc != null ) neighbors.addElement( cc );
     }
     return neighbors;
  }


  /** Assumes the ClusterCell is a CalCell. */
  public boolean greaterThan(ClusterCell cc) { 
	// Another ClusterCell type makes the cast throw ClassCastException.
	return greaterThan((CalCell) cc);
  }

  public boolean greaterThan(Orderable oc) { 
	return greaterThan((CalCell) oc);
  }

  protected CalCell(int phiBin, int tanlBin, int layerBin, int ecFlag )
    {
        m_phiBin = phiBin;
        m_thetaBin = tanlBin;
        m_layerBin = layerBin;
        m_ec = ecFlag; 
      	m_hits = new Vector(initSize, incrSize);
    }

    public int hashCode()
    { return getKey(m_phiBin, m_thetaBin, m_layerBin, m_ec).intValue(); }

    public Enumeration getHitEnum()
    {
		    return m_hits.elements();
    }

    /**
     * Strictly greater: equal energies give false.
     */
    public boolean greaterThan(CalCell other)
    {
			if ( m_energy - other.m_energy > 0.0)
      	    return true;
	    else 
      	    return false;
    }

    public Vector getHits()
    {
        return m_hits;
    }

    public double getTheta() {
      if ( !geoValid ) computeGeo();
	  return theta; }


   
   /**
    * Places the cell at the center of its bin. For example, phi bin 0 of 16 gives pi/16, and layer
    * bin 1 of width 4 centers 6 layers past the inner surface.
    */
   private void computeGeo() {
     if ( !geoValid ) {
	double layerCtr = (m_layerBin*layerBinWidth) + layerBinWidth/2.0;

         phi = Math.PI*(2 * m_phiBin + 1)/nPhiBin;

	layerDist = minLayerDist[m_ec] + layerCtr*layerWidth[m_ec];

	// Spans -1 to 1, e.g. bin 0 of 10 gives (1 - 10)/10 = -0.9.
	double cosTheta = 
	    (2*m_thetaBin + 1 - (double)nThetaBin ) / nThetaBin;
	double sinTheta = Math.sqrt( 1. - cosTheta*cosTheta );
	theta = Math.acos(cosTheta);

	// Barrel cells fix the distance to the beam and derive z; for example, cos theta 0.6, sin
	// theta 0.8 and toBeam 100 give radius 125 and z 75. Endcap cells fix z and derive the radius
	// from it.
	if ( m_ec == BRL_IX ) {
	    toBeam = layerDist;
	    radius = toBeam/sinTheta;
	    z = Math.sqrt(radius*radius - toBeam*toBeam);

	} else {
	     z = layerDist;
	     radius = z/cosTheta;
	     if ( radius < 0. ) radius = -radius;
 	     toBeam = Math.sqrt(radius*radius - z*z);
	}
	// Flips the sign of z for cells past 90 degrees in theta, where cos theta is negative.
	if ( theta > Math.PI/2 ) z = -z;
	x = toBeam * Math.sin(phi);
	y = toBeam * Math.cos(phi);
	geoValid = true;
      }
  }

  /**
   * Bins are adjacent when their indices differ by at most one, or across the wrap; for example,
   * with 16 bins, 0 and 15 differ by -15 = 1 - 16.
   */
  private boolean oneDimNeighbor( int thisBin, int testBin, int nBins ) {
     int tryBin = thisBin - testBin;
     if ( (tryBin <= 1) && (tryBin >= -1) ) {
	return true; 
     } else if ( (tryBin == nBins-1) || (tryBin == 1-nBins) ) {
	return true;
     }
     return false;
  }


  /** Assumes the ClusterCell is a CalCell.
    */
  public boolean isTransverseNeighbor(ClusterCell c) { 
	return isTransverseNeighbor((CalCell) c);
  }


  /**
   * Same layer bin and same barrel or endcap flag are required, then adjacency in both phi and
   * theta; only phi wraps.
   */
  public boolean isTransverseNeighbor(CalCell other)
  {
     if ( (m_layerBin != other.m_layerBin) ||
		     (m_ec != other.m_ec) ) return false;
     if ( !oneDimNeighbor( m_phiBin, other.m_phiBin, nPhiBin ) ) return false;
     if ( Math.abs( m_thetaBin - other.m_thetaBin ) <= 1 )
						return true;
     return false;
  }

    public double getEnergy() {return m_energy;}
    
    public double getY() {
          if ( !geoValid ) computeGeo();
	return y; }
    
    public double getRadius() {
          if ( !geoValid ) computeGeo();
	return radius; }


    /**
     * Resets energy, hits and bin indices; the endcap flag, cluster fields and cached geometry are
     * kept.
     */
    public void clear() {
	m_energy = 0;
	m_hits.removeAllElements();
	m_phiBin = 0;
	m_thetaBin = 0;
	m_layerBin = 0;
    }

    /**
     * Writes the same line to each writer that is set.
     */
    public void print() {
      if ( out != null ) out.println(
	  "" + m_energy + " at (phiBin, tanlBin, layerBin) (" +
          m_phiBin + ", " + m_thetaBin + ", " + m_layerBin + ")");
      if ( prWr != null ) {
      	prWr.print(m_energy);
  	prWr.print(" at (phiBin, tanlBin, layerBin) (");
	prWr.print(m_phiBin);
	prWr.print(", ");
	prWr.print(m_thetaBin);
	prWr.print(", ");
	prWr.print(m_layerBin);
	prWr.println(")");
      }
    }
  } 
  ////////  end of the CalCell class
  //////////////////////////////////////////////////////////////////////
}
