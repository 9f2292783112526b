/*
 * Holds one event parsed from a text file. The reader fills the package-visible lists and the
 * calorimeter Vectors as records arrive, and then calls finish; until then the calorimeter getters
 * return null. Objects that processors put by name live in a Hashtable, and the cluster getters
 * look their lists up there, falling back to an empty list when none is stored.
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.CalorimeterHits;
import hep.lcd.event.ClusterList;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MuonStripHits;
import hep.lcd.event.TrackList;
import hep.lcd.event.TrackerHits;
import hep.physics.ParticleVector;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An event read from a text event file.
 */
class LCDEventImpl implements LCDEvent {
	/**
	 * Record kinds in calorimeter order. A kind's position here selects both its Vector in
	 * calorimeterHits and its slot in calorimeters.
	 */
	private static final String[] calorimeterRecords = { "EMHIT", "HADHIT", "LUMHIT", "MUONHIT" };

	private int run;
	private int number;
	private Hashtable named = new Hashtable();
	LCDList particles = new LCDList();
	LCDList vxdHits = new LCDList();
	LCDList trackerHits = new LCDList();
	LCDList muonStrips = new LCDList();
	LCDList tracks = new LCDList();
	private Vector[] calorimeterHits = { new Vector(), new Vector(), new Vector(), new Vector() };
	/**
	 * Stays null until finish fills it.
	 */
	private LCDCalorimeterHits[] calorimeters = new LCDCalorimeterHits[4];

	LCDEventImpl(int run, int number) {
		this.run = run;
		this.number = number;
	}

	void addCalorimeterHit(String record, double[] values) {
		int k = 0;
		while (!calorimeterRecords[k].equals(record)) k++;
		calorimeterHits[k].addElement(values);
	}

	/**
	 * All calorimeter hits of the event go into one list, EM, HAD, LUM and muon after each other,
	 * and each calorimeter enumerates its own part of it.
	 */
	void finish() {
		Vector all = new Vector();
		for (int k = 0; k < 4; k++) {
			// first is read before addAll, so each calorimeter gets [first, size) of the merged
			// list. For example, 3 EM hits and 2 HAD hits give EM [0,3) and HAD [3,5).
			int first = all.size();
			all.addAll(calorimeterHits[k]);
			calorimeters[k] = new LCDCalorimeterHits(all, first, all.size(), particles);
		}
	}

	public Object get(String name) {
		return named.get(name);
	}

	public void put(String name, Object value) {
		named.put(name, value);
	}

	public int getRunNumber() {
		return run;
	}

	public int getEventNumber() {
		return number;
	}

	public ParticleVector getMCParticles() {
		return particles;
	}

	public TrackerHits getVXDHits() {
		return vxdHits;
	}

	public TrackerHits getTrackerHits() {
		return trackerHits;
	}

	public CalorimeterHits getEMCalorimeterHits() {
		return calorimeters[0];
	}

	public CalorimeterHits getHADCalorimeterHits() {
		return calorimeters[1];
	}

	public CalorimeterHits getLUMCalorimeterHits() {
		return calorimeters[2];
	}

	public CalorimeterHits getMuonCalorimeterHits() {
		return calorimeters[3];
	}

	public MuonStripHits getMuonStripHits() {
		return muonStrips;
	}

	public TrackList getTrackList() {
		return tracks;
	}

	public ClusterList getEMClusters() {
		return clusters("EMClusters");
	}

	public ClusterList getHADClusters() {
		return clusters("HADClusters");
	}

	public ClusterList getRefinedClusters() {
		return clusters("RefinedClusters");
	}

	/** The list put under that name, or an empty one. */
	private ClusterList clusters(String name) {
		ClusterList list = (ClusterList) named.get(name);
		// The empty LCDList is new on every call and is not stored, so anything added to it never
		// reaches the event.
		return list != null ? list : new LCDList();
	}
}
