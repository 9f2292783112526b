/*
 * One Vector subclass serves as every list type of a text-file event, so particles, tracker hits,
 * muon strips, tracks and clusters all share Vector storage. Each count method returns size() and
 * each enumeration method returns elements().
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.ClusterList;
import hep.lcd.event.MuonStripHits;
import hep.lcd.event.TrackList;
import hep.lcd.event.TrackerHits;
import hep.physics.Particle;
import hep.physics.ParticleEnumeration;
import hep.physics.ParticleVector;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The event's lists of particles, tracker hits, muon strips and tracks.
 */
class LCDList extends Vector implements ParticleVector, TrackerHits, MuonStripHits, TrackList, ClusterList {
	public ParticleEnumeration particles() {
		// The Enumeration is taken at the time of the call, and each element is cast to Particle
		// only as it is read.
		final Enumeration e = elements();
		return new ParticleEnumeration() {
			public boolean hasMoreParticles() {
				return e.hasMoreElements();
			}

			public Particle nextParticle() {
				return (Particle) e.nextElement();
			}
		};
	}

	public int getNHits() {
		return size();
	}

	public Enumeration getHits() {
		return elements();
	}

	public int getNTracks() {
		return size();
	}

	public Enumeration getTracks() {
		return elements();
	}

	public int getNClusters() {
		return size();
	}

	public Enumeration getClusters() {
		return elements();
	}
}
