package hep.lcd.recon.cluster.jrb.cl;

import java.util.Vector;

/**
 * Groups the cells of a CalCellCollection into clusters.
 */
public class CalClusterCollection {
	private CalCellCollection cells;
	private Vector clusters = new Vector();

	public CalClusterCollection(CalCellCollection cells) {
		this.cells = cells;
	}

	/**
	 * Goes through the layer bins from the inside out, each bin's cells in their sorted order. A
	 * cell joins the cluster of the first neighbour that has one, in the previous layer bin or its
	 * own, and starts a new cluster where none has.
	 */
	public void makeClusters() {
		for (int layer = 0; layer < cells.nLayerBin; layer++) {
			Vector bin = cells.vecs[layer];
			for (int i = 0; i < bin.size(); i++) {
				CalCellCollection.CalCell cell = (CalCellCollection.CalCell) bin.elementAt(i);
				cell.sortedIx = i;
				Vector neighbors = cell.getNeighbors();
				// Takes the first neighbour that has a cluster; the clusters of later neighbours
				// are not merged in.
				for (int n = 0; cell.cluster == null && n < neighbors.size(); n++)
					cell.cluster = ((CalCellCollection.CalCell) neighbors.elementAt(n)).cluster;
				if (cell.cluster == null) {
					cell.cluster = new ClusterDbg(cells);
					clusters.addElement(cell.cluster);
				}
				// clusterId is the cluster's position in getClusters(), found by a linear search.
				cell.clusterId = clusters.indexOf(cell.cluster);
				((ClusterDbg) cell.cluster).addCell(cell);
			}
		}
	}

	/** The Vector of ClusterDbg. */
	public Vector getClusters() {
		return clusters;
	}
}
