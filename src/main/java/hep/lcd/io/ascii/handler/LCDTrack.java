package hep.lcd.io.ascii.handler;

import hep.lcd.event.Track;
import hep.lcd.geometry.Detector;

/**
 * A TRACK record: the helix parameters d0 phi0 omega z0 s. The momentum follows from them and the
 * detector's field: pt = 0.003 B / |omega| (GeV, T, cm) along (cos phi0, sin phi0, s).
 */
class LCDTrack implements Track {
	private double[] parameters;
	private double[] p;

	LCDTrack(double[] parameters) {
		this.parameters = parameters;
		double field = Detector.instance().getComponent("Field_Strength").getDouble("field");
		// Example: a field of 5 T and omega 0.01 per cm give pt = 0.003 * 5 / 0.01 = 1.5 GeV. An
		// omega of 0 gives infinity.
		double pt = 0.003 * field / Math.abs(parameters[2]);
		p = new double[] { pt * Math.cos(parameters[1]), pt * Math.sin(parameters[1]), pt * parameters[4] };
	}

	public double getPX() {
		return p[0];
	}

	public double getPY() {
		return p[1];
	}

	public double getPZ() {
		return p[2];
	}

	public double getTrackParameter(int i) {
		return parameters[i];
	}
}
