/*
 * Accumulates, for one MCParticle, each cluster it shares energy with and that energy, while
 * tracking the cluster with the largest share. addCluster() appends to two parallel vectors, and
 * the getters either copy them into arrays in insertion order or sum them.
 */
package hep.lcd.recon.cluster.analysis;

import hep.lcd.event.MCParticle;
import hep.lcd.recon.cluster.util.AbstractCluster;

import java.util.Vector;

/**
 * Collects the clusters sharing energy with one MCParticle and
 * remembers the cluster with the largest energy contribution.
 */

public class MCParticleClusterInformation {

    AbstractCluster maxcluster;
    int nclusters;
    double maxE;
    Vector clusters;
    Vector econt;
    double Emeasured;
    MCParticle mcp;

    public MCParticleClusterInformation(MCParticle p) {
	mcp=p;
	nclusters = 0;
	maxE = 0;
	clusters = new Vector();
	econt = new Vector();
	Emeasured=0.0;
    }

    /**
     * Add the cluster to the list of clusters sharing energy with
     * this particle.
     */

    public void addCluster(AbstractCluster c, double econtribution){
	clusters.add(c);
	nclusters++;
	Double ec = new Double(econtribution);
	// Strictly greater keeps the first cluster on ties; if no contribution is positive, maxcluster
	// stays null and maxE stays 0.
	if (econtribution > maxE){
	    maxE=econtribution;
	    maxcluster=c;
	}
	econt.add(ec);
    }


    /**
     * Arrays are sized by nclusters, which addCluster() keeps equal to both vector lengths.
     */
    public AbstractCluster[] getClusters() {
	AbstractCluster[] cc = new AbstractCluster[nclusters];
	for(int i=0;i<nclusters;i++){
	    cc[i] = (AbstractCluster)clusters.get(i);
	}
	return cc;
    }
    
    public double[] getEcont() {
	double[] ec = new double[nclusters];
	for(int i=0;i<nclusters;i++){
	    ec[i] = ((Double)econt.get(i)).doubleValue();
	}
	return ec;
    }

    public double getEtotal() {
	double ec = 0;
	for(int i=0;i<nclusters;i++){
	    ec += ((Double)econt.get(i)).doubleValue();
	}
	return ec;
    }

    public int getNClusters(){
	return nclusters;
    }

    public double getEmax(){
	return maxE;
    }

    public AbstractCluster getClusterMax(){
	return maxcluster;
    }

    public double getEmeasured() {
	return Emeasured;
    }
}
