package hep.lcd.geometry;

/**
 * Decodes a calorimeter tower ID: region * 10^7 + layer * 10^5 + thetaBin * 10^3 + phiBin.
 * Region 0 is the barrel, 1 the endcap at z < 0 and 2 the one at z > 0.
 */
public class CalorimeterCell {
	private int region;
	private int layer;
	private int thetaBin;
	private int phiBin;

	/**
	 * Example: 21203045 gives region 2, layer 12, thetaBin 3, phiBin 45. Layer and thetaBin keep
	 * two digits, phiBin three.
	 */
	public void setTowerID(int towerID) {
		region = towerID / 10000000;
		layer = towerID / 100000 % 100;
		thetaBin = towerID / 1000 % 100;
		phiBin = towerID % 1000;
	}

	public int getLayer() {
		return layer;
	}

	public int getThetaBin() {
		return thetaBin;
	}

	public int getPhiBin() {
		return phiBin;
	}

	public boolean isEndcap() {
		return region != 0;
	}
}
