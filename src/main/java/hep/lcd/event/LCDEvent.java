package hep.lcd.event;

import hep.analysis.EventHeader;
import hep.physics.ParticleVector;

/**
 * One simulated event: its Monte Carlo particles, detector hits, tracks and the cluster lists
 * that processors put into it by name.
 */
public interface LCDEvent extends EventHeader {
	/**
	 * The cluster lists are those put under EMClusters, HADClusters and RefinedClusters;
	 * LCDEventImpl returns an empty list where none was put.
	 */
	int getRunNumber();
	int getEventNumber();
	ParticleVector getMCParticles();
	TrackerHits getVXDHits();
	TrackerHits getTrackerHits();
	CalorimeterHits getEMCalorimeterHits();
	CalorimeterHits getHADCalorimeterHits();
	CalorimeterHits getLUMCalorimeterHits();
	CalorimeterHits getMuonCalorimeterHits();
	MuonStripHits getMuonStripHits();
	TrackList getTrackList();
	ClusterList getEMClusters();
	ClusterList getHADClusters();
	ClusterList getRefinedClusters();
}
