/*
 * Copies each event's tracks and tracker hits into arrays that later tracking steps read through
 * the Tracker getters, and answers geometry questions from the tracking barrel's detector
 * properties. process must run first for each event. It replaces the track list and allocates
 * fresh coordinate, hit and per-layer index arrays, so arrays fetched for an earlier event keep
 * their old contents. Hits are grouped by layer with a counting sort, and getSpecifications hands
 * back this same object.
 */
package hep.lcd.recon.tracking;

import hep.lcd.event.LCDEvent;
import hep.lcd.event.Track;
import hep.lcd.event.TrackerHit;
import hep.lcd.geometry.Detector;
import hep.lcd.geometry.PropertySet;
import hep.lcd.util.driver.AbstractProcessor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The main tracker: hands on the event's tracks and tracker hits, with the specifications of the
 * detector's MultiLayer_TRACK_Barrel.
 */
public class EventTracker extends AbstractProcessor implements Tracker, Specifications {
	/**
	 * Looked up when the tracker is constructed, so the detector must already be loaded by then.
	 */
	private PropertySet barrel = Detector.instance().getComponent("MultiLayer_TRACK_Barrel");
	private Vector tracks = new Vector();
	private double[] x, y, z;
	private TrackerHit[] hits;
	private int[] ipoi, ilon;

	public void process(LCDEvent event) {
		tracks.removeAllElements();
		for (Enumeration e = event.getTrackList().getTracks(); e.hasMoreElements();) {
			Track t = (Track) e.nextElement();
			double[] p = new double[5];
			for (int i = 0; i < 5; i++)
				p[i] = t.getTrackParameter(i);
			tracks.addElement(p);
		}
		int n = event.getTrackerHits().getNHits();
		// Every hit's layer must be below this count, or the per-layer counting arrays are indexed
		// past their end.
		int layers = (int) barrel.getDouble("layers1");
		x = new double[n];
		y = new double[n];
		z = new double[n];
		hits = new TrackerHit[n];
		ipoi = new int[layers];
		ilon = new int[layers];
		for (Enumeration e = event.getTrackerHits().getHits(); e.hasMoreElements();)
			ilon[((TrackerHit) e.nextElement()).getLayer()]++;
		// A prefix sum of the counts gives each layer's first slot: counts 2, 0, 3 give starts 0,
		// 2, 2.
		for (int l = 1; l < layers; l++)
			ipoi[l] = ipoi[l - 1] + ilon[l - 1];
		int[] filled = new int[layers];
		for (Enumeration e = event.getTrackerHits().getHits(); e.hasMoreElements();) {
			TrackerHit hit = (TrackerHit) e.nextElement();
			// Each hit goes into its layer's next free slot, so within a layer the hits keep their
			// enumeration order.
			int i = ipoi[hit.getLayer()] + filled[hit.getLayer()]++;
			double[] point = hit.getPoint();
			x[i] = point[0];
			y[i] = point[1];
			z[i] = point[2];
			hits[i] = hit;
		}
	}

	public String getType() {
		return "TRACK";
	}

	public Specifications getSpecifications() {
		return this;
	}

	public int getNTracks() {
		return tracks.size();
	}

	public double[] getTrkParam(int i) {
		return (double[]) tracks.elementAt(i);
	}

	public double[] getX() {
		return x;
	}

	public double[] getY() {
		return y;
	}

	public double[] getZ() {
		return z;
	}

	public TrackerHit[] getHits() {
		return hits;
	}

	public int[] getIpoi() {
		return ipoi;
	}

	public int[] getIlon() {
		return ilon;
	}

	public double getInnerRadius() {
		return barrel.getDouble("inner_radius1");
	}

	public double getOuterRadius() {
		return barrel.getDouble("outer_radius1");
	}

	public double getRPhiResolution() {
		return barrel.getDouble("rphi_resolution");
	}

	public double getZResolution() {
		return barrel.getDouble("z_resolution");
	}
}
