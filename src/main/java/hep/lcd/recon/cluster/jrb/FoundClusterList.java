/*
 * Presents a Vector of found clusters as an event ClusterList. It keeps the passed Vector itself,
 * so enumeration and count follow its current contents.
 */
package hep.lcd.recon.cluster.jrb;

import hep.lcd.event.ClusterList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

class FoundClusterList implements ClusterList, Serializable {

  private Vector clusters;
  
  FoundClusterList( Vector cls ) { 
  	clusters = cls;
  }
  public Enumeration getClusters() {
     return clusters.elements();
  }
  public int getNClusters() {
     return clusters.size();
  }
}
