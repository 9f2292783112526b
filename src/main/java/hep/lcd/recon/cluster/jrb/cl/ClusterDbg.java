package hep.lcd.recon.cluster.jrb.cl;

import hep.lcd.recon.cluster.util.AbstractCluster;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A cluster of cells, which prints itself to its cell collection's text output.
 */
public class ClusterDbg extends AbstractCluster {
	private CalCellCollection collection;
	private Vector cells = new Vector();

	ClusterDbg(CalCellCollection collection) {
		this.collection = collection;
	}

	/**
	 * The cell's hits are appended, so a cell added twice counts its hits and energy twice.
	 */
	void addCell(ClusterCell cell) {
		cells.addElement(cell);
		hits.addAll(cell.getHits());
		energy += cell.getEnergy();
	}

	public double getEnergyRadius() {
		return energyWeighted(0);
	}

	public double getEnergyTheta() {
		return energyWeighted(1);
	}

	/** The direction of the energy-weighted mean of the cells' (cos phi, sin phi), 0 to 2 pi. */
	public double getEnergyPhi() {
		// Averaging sin and cos avoids the wrap: cells at 0.1 and 2 pi - 0.1 give phi 0, not pi.
		double phi = Math.atan2(energyWeighted(2), energyWeighted(3));
		return phi < 0. ? phi + 2 * Math.PI : phi;
	}

	/** The energy-weighted mean of the cells' radius (0), theta (1), sin phi (2) or cos phi (3). */
	private double energyWeighted(int coordinate) {
		double sum = 0.;
		for (Enumeration e = cells.elements(); e.hasMoreElements();) {
			ClusterCell c = (ClusterCell) e.nextElement();
			double value = coordinate == 0 ? c.getRadius() : coordinate == 1 ? c.getTheta()
				: coordinate == 2 ? Math.sin(c.getPhi()) : Math.cos(c.getPhi());
			sum += c.getEnergy() * value;
		}
		// With zero total energy the result is NaN or infinite.
		return sum / energy;
	}

	/** The summary, then each cell. */
	public void print() {
		printSummary();
		for (Enumeration e = cells.elements(); e.hasMoreElements();)
			((ClusterCell) e.nextElement()).print();
	}

	public void printSummary() {
		// Prints nothing where the collection has no writer.
		if (collection.prWr == null) return;
		collection.prWr.println("Cluster: energy " + energy + ", " + getNHits() + " hits in " + cells.size()
			+ " cells at (r, theta, phi) (" + getEnergyRadius() + ", " + getEnergyTheta() + ", "
			+ getEnergyPhi() + ")");
	}
}
