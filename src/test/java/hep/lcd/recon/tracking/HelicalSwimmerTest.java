package hep.lcd.recon.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelicalSwimmerTest {
	static HelicalSwimmer swimmer(double d0, double phi0, double omega, double s) {
		TrkParams p = new TrkParams();
		p.put_d0(d0);
		p.put_phi0(phi0);
		p.put_omega(omega);
		// Every helix here starts at z 2.
		p.put_z0(2.);
		p.put_s(s);
		HelicalSwimmer swimmer = new HelicalSwimmer();
		swimmer.swim(p);
		return swimmer;
	}

	@Test
	public void aPositiveHelixTurnsClockwiseAndANegativeOneAnticlockwise() {
		// radius 100 cm: reaching r = 100 takes a turn of pi/3, a path of 100 pi/3
		HelicalSwimmer plus = swimmer(0., 0., 0.01, 0.5);
		plus.swim(100.);
		assertEquals(1, plus.getPlane());
		// 100 sin(pi/3) = 50 sqrt 3, -100 (1 - cos(pi/3)) = -50, and z = 2 + 0.5 * 100 pi/3.
		assertArrayEquals(new double[] { 50 * Math.sqrt(3), -50., 2. + 50 * Math.PI / 3 }, plus.getIntersect(), 1e-9);
		// A negative omega, heading along +y, turns anticlockwise towards -x.
		HelicalSwimmer minus = swimmer(0., Math.PI / 2, -0.01, -1.);
		minus.swim(100.);
		assertArrayEquals(new double[] { -50., 50 * Math.sqrt(3), 2. - 100 * Math.PI / 3 }, minus.getIntersect(), 1e-9);
	}

	@Test
	public void aDisplacedHelixReachesTheRadiusOnItsFirstCrossing() {
		// starts at (0, -3) heading along +x; its circle, centre (0, -103), meets r = 50 at
		// y = -3109 / 206 and x = +-sqrt(50^2 - y^2), first at x > 0
		HelicalSwimmer h = swimmer(-3., 0., 0.01, 0.);
		h.swim(50.);
		double y = -3109. / 206.;
		assertArrayEquals(new double[] { Math.sqrt(2500. - y * y), y, 2. }, h.getIntersect(), 1e-9);
	}

	@Test
	public void aRadiusTheHelixNeverReachesGivesPlaneZero() {
		HelicalSwimmer h = swimmer(0., 0., 0.01, 0.);
		// A circle of radius 100 through the axis reaches 200 at most. The far point is (0, -200).
		h.swim(250.);
		assertEquals(0, h.getPlane());
		assertArrayEquals(new double[] { 0., -200., 2. }, h.getIntersect(), 1e-9);
		// The next swim sets plane anew.
		h.swim(150.);
		assertEquals(1, h.getPlane());
	}
}
