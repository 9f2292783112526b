package hep.lcd.recon.tracking;

/**
 * Moves along a helix from its point of closest approach to the z axis. A positive omega turns
 * clockwise seen from +z; after a transverse path length l the point is
 * (-d0 sin phi0 + (sin phi0 - sin(phi0 - omega l)) / omega,
 *   d0 cos phi0 + (cos(phi0 - omega l) - cos phi0) / omega,  z0 + s l).
 */
public class HelicalSwimmer {
	/**
	 * When set, each swim to a radius prints its plane and point.
	 */
	public boolean trace = false;
	private TrkParams helix;
	private double[] intersect = new double[3];
	private int plane = 0;

	/** Sets the helix to swim along. */
	public void swim(TrkParams params) {
		helix = params;
	}

	/**
	 * Moves to where the helix first reaches radius r; plane becomes 1. Where it never does, plane
	 * becomes 0 and the point is the helix's farthest from the z axis, half a turn on.
	 */
	public void swim(double r) {
		// rho is the signed radius of the circle, and omega must not be zero. The circle's centre
		// lies at distance |rho - d0| from the axis.
		double rho = 1. / helix.omega;
		double a = rho - helix.d0;
		// The distance to the axis after turning by u: a^2 + rho^2 - 2 a rho cos u.
		double cosU = (a * a + rho * rho - r * r) / (2. * a * rho);
		// A cylinder the circle never reaches leaves |cosU| above 1.
		plane = Math.abs(cosU) <= 1. ? 1 : 0;
		// acos gives the smaller turn, from 0 to pi, so this is the first crossing. For d0 = 0,
		// rho = 100 and r = 100, cosU is 0.5, the turn is pi/3 and l is 100 pi/3.
		double l = (plane == 1 ? Math.acos(cosU) : Math.PI) / Math.abs(helix.omega);
		double sin0 = Math.sin(helix.phi0), cos0 = Math.cos(helix.phi0);
		double phi = helix.phi0 - helix.omega * l;
		intersect[0] = -helix.d0 * sin0 + (sin0 - Math.sin(phi)) * rho;
		intersect[1] = helix.d0 * cos0 + (Math.cos(phi) - cos0) * rho;
		// z grows linearly with the transverse path length.
		intersect[2] = helix.z0 + helix.s * l;
		if (trace) System.out.println("HelicalSwimmer:: r = " + r + " plane " + plane + " at (" + intersect[0]
			+ ", " + intersect[1] + ", " + intersect[2] + ")");
	}

	public double[] getIntersect() {
		// A copy is returned, so a caller cannot change the stored point.
		return new double[] { intersect[0], intersect[1], intersect[2] };
	}

	/** 1 where the last swim reached its cylinder, 0 where not. */
	public int getPlane() {
		return plane;
	}
}
