/*
 * Describes the vertex detector's barrel. The radii and layer count are read from the detector's
 * properties on construction and again on each update. The two resolutions stay 0 until they are
 * set, and update does not touch them.
 */
package hep.lcd.recon.tracking.ccd;

import hep.lcd.event.LCDEvent;
import hep.lcd.geometry.Detector;
import hep.lcd.geometry.PropertySet;
import hep.lcd.recon.tracking.Specifications;

/**
 * The vertex detector (the detector's MultiLayer_VERTX_Barrel): layers equally spaced from the
 * inner radius on, and resolutions as set.
 */
public class CCDSpecifications implements Specifications {
	private double innerRadius, outerRadius;
	private int nLayers;
	private double rphiResolution = 0., zResolution = 0.;

	public CCDSpecifications() {
		update(null);
	}

	/** Reads the layers from the detector. */
	public void update(LCDEvent event) {
		PropertySet vxd = Detector.instance().getComponent("MultiLayer_VERTX_Barrel");
		innerRadius = vxd.getDouble("inner_radius1");
		outerRadius = vxd.getDouble("outer_radius1");
		nLayers = (int) vxd.getDouble("layers1");
	}

	public int getNLayers() {
		return nLayers;
	}

	/**
	 * Layers sit evenly from the inner radius, with layer 0 on it: with radii 1.2 and 7.2 and 5
	 * layers, layer 2 is at 3.6 and layer 5 would be at the outer radius.
	 */
	public double getLayerRadius(int layer) {
		return innerRadius + layer * (outerRadius - innerRadius) / nLayers;
	}

	public double getInnerRadius() {
		return innerRadius;
	}

	public double getOuterRadius() {
		return outerRadius;
	}

	public double getRPhiResolution() {
		return rphiResolution;
	}

	public double getZResolution() {
		return zResolution;
	}

	public void setRPhiResolution(double res) {
		rphiResolution = res;
	}

	public void setZResolution(double res) {
		zResolution = res;
	}
}
