package hep.lcd.recon.tracking;

/**
 * The five helix parameters of a track: d0, phi0, omega, z0 and s (README, Event files).
 */
public class TrkParams {
	/**
	 * Package-private fields, which HelicalSwimmer reads directly. They are in getTrkParam's
	 * order.
	 */
	double d0, phi0, omega, z0, s;

	public void put_d0(double d0) {
		this.d0 = d0;
	}

	public void put_phi0(double phi0) {
		this.phi0 = phi0;
	}

	public void put_omega(double omega) {
		this.omega = omega;
	}

	public void put_z0(double z0) {
		this.z0 = z0;
	}

	public void put_s(double s) {
		this.s = s;
	}
}
