/*
 * Presents the slice [first, last) of a Vector of hit records shared by all four calorimeters as
 * one calorimeter's hits. Each record is a double[] holding the tower ID, the energy, then pairs
 * of particle index and contributed energy. The index-based accessors decode that array on each
 * call, and the Enumeration calls LCDCalorimeterHit.create with each position as it advances.
 */
package hep.lcd.io.ascii.handler;

import hep.lcd.event.CalorimeterHits;
import hep.lcd.event.MCParticle;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One calorimeter's part, from first to last, of the event's calorimeter hits. A hit is its
 * record's numbers: tower ID, energy, then each contributing particle with its energy.
 */
class LCDCalorimeterHits implements CalorimeterHits {
	private Vector records;
	private int first;
	private int last;
	private Vector particles;

	LCDCalorimeterHits(Vector records, int first, int last, Vector particles) {
		this.records = records;
		this.first = first;
		this.last = last;
		this.particles = particles;
	}

	public int getNHits() {
		// last is exclusive, so a calorimeter with no hits has first == last and a count of 0.
		return last - first;
	}

	public Enumeration getHits() {
		return new Enumeration() {
			int i = first;

			public boolean hasMoreElements() {
				return i < last;
			}

			public Object nextElement() {
				return LCDCalorimeterHit.create(LCDCalorimeterHits.this, i++);
			}
		};
	}

	int getTowerID(int i) {
		return (int) record(i)[0];
	}

	double getEnergy(int i) {
		return record(i)[1];
	}

	MCParticle[] getMCParticles(int i) {
		double[] r = record(i);
		// Counts the pairs after the two leading fields. For example, a 6-number record gives
		// (6-2)/2 = 2 particles, and any odd trailing value is dropped.
		MCParticle[] p = new MCParticle[(r.length - 2) / 2];
		for (int k = 0; k < p.length; k++)
			p[k] = (MCParticle) particles.elementAt((int) r[2 + 2 * k]);
		return p;
	}

	double[] getContributedEnergy(int i) {
		double[] r = record(i);
		double[] e = new double[(r.length - 2) / 2];
		for (int k = 0; k < e.length; k++)
			e[k] = r[3 + 2 * k];
		return e;
	}

	private double[] record(int i) {
		return (double[]) records.elementAt(i);
	}
}
