package hep.lcd.recon.cluster.jrb.cl;

/**
 * How many towers in phi, theta and layer make one cell.
 */
public class CellWidths {
	private int phiWidth;
	private int thetaWidth;
	private int layerWidth;

	/**
	 * Arguments go phi, theta, layer, each a number of towers per cell.
	 */
	public CellWidths(int phi, int theta, int layer) {
		phiWidth = phi;
		thetaWidth = theta;
		layerWidth = layer;
	}

	public int getPhiWidth() {
		return phiWidth;
	}

	public int getThetaWidth() {
		return thetaWidth;
	}

	public int getLayerWidth() {
		return layerWidth;
	}
}
