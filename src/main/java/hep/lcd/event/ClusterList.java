package hep.lcd.event;

import java.util.Enumeration;

/**
 * getNClusters() is the number of Clusters that getClusters() enumerates.
 */
public interface ClusterList {
	int getNClusters();
	/** An Enumeration of Cluster. */
	Enumeration getClusters();
}
