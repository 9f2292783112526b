/*
 * Measures, per true particle category, how often a clustering output finds, correctly classifies
 * and correctly identifies final-state Monte Carlo particles, and how much identified cluster
 * energy is fake. start() picks a histogram folder from a run counter, a user run number or a
 * given name. It then creates the per-category histograms, or re-fetches them from an earlier
 * pass. analyzeClusters() fills efficiency plots with 0/1 weights against particle kinetic energy,
 * using the particle-to-cluster and cluster-to-truth maps it receives, then scans clusters for
 * fakes. stop() turns the energy sums into energy-weighted efficiencies and purity; start() must
 * run before the other two, since they use the arrays and folder it sets.
 */
package hep.lcd.recon.cluster.analysis;

import hep.analysis.EfficiencyPlot;
import hep.analysis.Histogram;
import hep.analysis.Histogram1D;
import hep.analysis.HistogramFolder;
import hep.analysis.ProfilePlot;
import hep.analysis.partition.EfficiencyBinner;
import hep.analysis.partition.FixedPartition;
import hep.lcd.event.ExtendedParticleType;
import hep.lcd.event.IdentifiedCluster;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MCParticle;
import hep.lcd.recon.cluster.util.AbstractCluster;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Track the efficiency of a given clustering routine.
 */

public class EfficiencyProcessor extends ClusterProcessor {

    /**
     * Folder suffix built by the constructors from a cluster-list letter and the hit cut, e.g.
     * "R3" for RefinedClusters with hitcut 3; hff is the full folder name chosen in start().
     */
    String hf;
    String hff;
    String hfname = "";
    int nevts =0;
    int run=0;
    int myrun = -1; // user defined run number: default is -1 meaning no user defined number.        
    HistogramFolder folder;
    /**
     * Per-category single-bin histograms (0 to 500) whose one bin collects KE-weighted sums of
     * true, perfectly found, correctly classified, correctly identified and fake energy; stop()
     * divides these sums.
     */
    Histogram1D WtedPID[] = new Histogram1D[6];
    Histogram1D WtedCID[] = new Histogram1D[6];
    Histogram1D WtedAID[] = new Histogram1D[6];
    Histogram1D WtedFake[] = new Histogram1D[6];
    Histogram1D WtedTot[] = new Histogram1D[6];
    /**
     * Per-category profile that stop() rewrites with the four energy-weighted ratios.
     */
    ProfilePlot Ehists[] = new ProfilePlot[6];


    // These are energy ranges keyed to category of particle
    double[] lowb = { 0.0, 0.0, 0.25, 1.0, 10. };
    /**
     * Index j from 1 to 4 gives the range and bin count of the Efficiency j and Purity j
     * histograms, e.g. j=2 spans 0.25 to 1.0 in 15 bins; start() reads only indices 1 to 4.
     */
    double[] upb = { 100. , 0.25, 1.0, 10., 100.0 };
    int[] nbins = { 50, 10, 15, 9, 9 };

    public void start() {
	// With no explicit folder name, each start() bumps the run counter so every pass gets its own
	// folder, e.g. the second pass with hf "R3" uses "R2R3"; a user run number instead fixes the
	// name, e.g. myrun 7 gives "R7R3" on every pass.
	if ("".equals(hfname)) {
	    run++;
	    if (myrun == -1){
		hff = "R"+run+hf;
	    }
	    else {
		hff = "R"+myrun+hf;
	    }
	}
	else {
	    hff = hfname;
	}
 	HistogramFolder.setDefaultFolder(hff);	
	HistogramFolder ff = HistogramFolder.getDefaultFolder();
	// Keeps histogram contents when the data source rewinds, so sums carry across passes into the
	// same folder.
	ff.setClearOnRewind(false);
	Enumeration subf = ff.getChildren();
	// An empty folder means first use, so the histograms are built inside each category subfolder;
	// otherwise the else branch re-attaches to the existing ones by name, so filling continues on
	// top of earlier contents.
	if(!subf.hasMoreElements()) {
	    for (int i=0;i<6;i++) {
		HistogramFolder.setDefaultFolder(cats[i]);
		WtedTot[i] = new Histogram1D("Total KE");
		WtedPID[i] = new Histogram1D("Perfect ID Energy");
		WtedCID[i] = new Histogram1D("Correct ID Energy");
		WtedAID[i] = new Histogram1D("Actual ID Energy");
		WtedFake[i] = new Histogram1D("Fake Energy");
		WtedTot[i].setPartition(new FixedPartition(0.,500.,1));
		WtedPID[i].setPartition(new FixedPartition(0.,500.,1));
		WtedCID[i].setPartition(new FixedPartition(0.,500.,1));
		WtedAID[i].setPartition(new FixedPartition(0.,500.,1));
		WtedFake[i].setPartition(new FixedPartition(0.,500.,1));
		Ehists[i] = new ProfilePlot("Energy wted");
		perfectID[i] = new EfficiencyPlot("Efficiency0:Perfect ID");	    
		correctID[i] = new EfficiencyPlot("Efficiency0:Correct ID");	    
		actualID[i] = new EfficiencyPlot("Efficiency0:Actual ID");
		purity[i] = new EfficiencyPlot("Purity0");
		// Efficiency1 to Efficiency4 and Purity1 to Purity4 take their ranges from lowb/upb/nbins,
		// and each histogram is given its own partition instance.
		for (int j=1;j<5;j++) {
		    FixedPartition part = new FixedPartition(lowb[j], upb[j], new EfficiencyBinner(nbins[j]) );
		    fperfectID[j][i] = new Histogram("Efficiency"+j+":Perfect ID",part);
		    part = new FixedPartition(lowb[j], upb[j], new EfficiencyBinner(nbins[j]) );
		    fcorrectID[j][i] = new Histogram("Efficiency"+j+":Correct ID",part);
		    part = new FixedPartition(lowb[j], upb[j], new EfficiencyBinner(nbins[j]) );
		    factualID[j][i] = new Histogram("Efficiency"+j+":Actual ID",part);
		    part = new FixedPartition(lowb[j], upb[j], new EfficiencyBinner(nbins[j]) );
		    fpurity[j][i] = new Histogram("Purity"+j,part);
		}
		// Step back to the run folder before entering the next category.
		HistogramFolder.setDefaultFolder("..");
	    }
	}
	else {
	    for (int i=0;i<6;i++) {
		HistogramFolder.setDefaultFolder(cats[i]);
		WtedTot[i] = (Histogram1D)histogram("Total KE");
		WtedPID[i] = (Histogram1D)histogram("Perfect ID Energy");
		WtedCID[i] = (Histogram1D)histogram("Correct ID Energy");
		WtedAID[i] = (Histogram1D)histogram("Actual ID Energy");
		WtedFake[i] = (Histogram1D)histogram("Fake Energy");
		Ehists[i] = (ProfilePlot)histogram("Energy wted");
		perfectID[i] = (EfficiencyPlot)histogram("Efficiency0:Perfect ID");
		correctID[i] = (EfficiencyPlot)histogram("Efficiency0:Correct ID");
		actualID[i] = (EfficiencyPlot)histogram("Efficiency0:Actual ID");
		purity[i] = (EfficiencyPlot)histogram("Purity0");
		for (int j=1;j<5;j++) {
		    fperfectID[j][i] = histogram("Efficiency"+j+":Perfect ID");
		    fcorrectID[j][i] = histogram("Efficiency"+j+":Correct ID");
		    factualID[j][i] = histogram("Efficiency"+j+":Actual ID");
		    fpurity[j][i] = histogram("Purity"+j);
		}
		HistogramFolder.setDefaultFolder("..");
	    }
	}
	// Step back out of the run folder entered at the top of the method.
	HistogramFolder.setDefaultFolder("..");
    }
  
    /**
     * Ratios come from the single-bin sums, e.g. total KE 200 with 150 perfectly found gives
     * PerEff 0.75; a category with no true energy is left empty after the clear.
     */
    public void stop() {
	for (int i=0;i<6;i++) {
	    Ehists[i].clear();
	    double totKE = WtedTot[i].getBin(0);
	    double pKE = WtedPID[i].getBin(0);
	    double cKE = WtedCID[i].getBin(0);
	    double aKE = WtedAID[i].getBin(0);
	    double fakeKE = WtedFake[i].getBin(0);
	    if (totKE > 0) {
		double pEeff = pKE/totKE;
		double cEeff = cKE/totKE;
		double aEeff = aKE/totKE;
		double Epur = aKE/(aKE+fakeKE);
		Ehists[i].fillW("PerEff",pEeff);
		Ehists[i].fillW("CorEff",cEeff);
		Ehists[i].fillW("ActEff",aEeff);
		// Purity is filled only when some identified or fake energy exists, since Epur would
		// otherwise be 0/0.
		if (aKE+fakeKE > 0) Ehists[i].fillW("Purity",Epur);
	    }
	}
    }


    /**
     * The cluster list name selects the folder letter; an unrecognised list gives "?" plus the hit
     * cut.
     */
    public EfficiencyProcessor(String clist, int hitcut, double ecut) {
	super(clist,hitcut,ecut);
	if ("RefinedClusters".equals(clist)) hf = "R"+hitcut;
	else if ("EMClusters".equals(clist)) hf = "E"+hitcut;
	else if ("HADClusters".equals(clist)) hf = "H"+hitcut;
	else if ("IdentifiedClusters".equals(clist)) hf = "I"+hitcut;
	else hf = "?"+hitcut;
    }

    /**
     * Same naming as above; a run number other than -1 fixes the folder name across passes.
     */
    public EfficiencyProcessor(String clist, int hitcut, double ecut, int runnum) {
	super(clist,hitcut,ecut);
	if ("RefinedClusters".equals(clist)) hf = "R"+hitcut;
	else if ("EMClusters".equals(clist)) hf = "E"+hitcut;
	else if ("HADClusters".equals(clist)) hf = "H"+hitcut;
	else if ("IdentifiedClusters".equals(clist)) hf = "I"+hitcut;
	else hf = "?"+hitcut;
	myrun=runnum;
    }

    /**
     * A non-empty folder name replaces the run-based naming in start().
     */
    public EfficiencyProcessor(String clist, int hitcut, double ecut, String folder) {
	super(clist,hitcut,ecut);
	if ("RefinedClusters".equals(clist)) hf = "R"+hitcut;
	else if ("EMClusters".equals(clist)) hf = "E"+hitcut;
	else if ("HADClusters".equals(clist)) hf = "H"+hitcut;
	else if ("IdentifiedClusters".equals(clist)) hf = "I"+hitcut;
	else hf = "?"+hitcut;
	hfname=folder;
    }

    /**
     * refhash maps MCParticle to MCParticleClusterInformation and clhash maps each cluster to its
     * ClusterMCInformation; histogram() names resolve in whichever folder is current, so each
     * setDefaultFolder into a category is paired with one back to "..".
     */
    public void analyzeClusters(LCDEvent event, Hashtable refhash, Hashtable clhash) {

	HistogramFolder.setDefaultFolder(hff);	


	// Get the final state particles...
	Vector fsp = (Vector)event.get("FSParticles");
	for (int i=0;i<fsp.size();i++) {
	    MCParticle refp = (MCParticle)fsp.get(i);
	    boolean madeit = true;
	    HistogramFolder.setDefaultFolder(cats[getCat(refp)]);
	    // Get the energy and angle of the MCParticle.
	    // Correct the energy for the particle mass in order to use "KE".
	    double mcKE = refp.getEnergy()-Math.abs(refp.getType().getMass());
	    double costheta = refp.getPZ()/
		Math.sqrt(refp.getPX()*refp.getPX()+refp.getPY()*refp.getPY()+refp.getPZ()*refp.getPZ());
	    // Fill histograms for all MC Particles to use when dividing things up.
	    histogram("Weighted KE all").fillW(mcKE,mcKE);
	    histogram("KE all").fill(mcKE);
	    histogram("Total KE").fillW(mcKE,mcKE);
	    // A particle with no entry in refhash counts as a failure for perfect, correct and actual
	    // ID, and purity is not filled for it.
	    if (!refhash.containsKey(refp)) {
		perfectID[getCat(refp)].fillW(mcKE,0.0);
		correctID[getCat(refp)].fillW(mcKE,0.0);
		actualID[getCat(refp)].fillW(mcKE,0.0);
		for (int j=1;j<5;j++) {
		    fperfectID[j][getCat(refp)].fillW(mcKE,0.0);
		    fcorrectID[j][getCat(refp)].fillW(mcKE,0.0);
		    factualID[j][getCat(refp)].fillW(mcKE,0.0);
		}		
	    }
	    else {
		// Presence in refhash alone counts as perfectly found, even when its cluster count below
		// is zero.
		perfectID[getCat(refp)].fillW(mcKE,1.0);
		for (int j=1;j<5;j++) fperfectID[j][getCat(refp)].fillW(mcKE,1.0);			
		histogram("Weighted KE PerfectID").fillW(mcKE,mcKE);
		histogram("Perfect ID Energy").fillW(mcKE,mcKE);
		MCParticleClusterInformation cli = 
		    (MCParticleClusterInformation)refhash.get(refp);
		int nclusts = cli.getNClusters();
		// No contributing cluster, so correct and actual ID both count as failures.
		if (nclusts < 1) {
		    correctID[getCat(refp)].fillW(mcKE,0.0);
		    actualID[getCat(refp)].fillW(mcKE,0.0);
		    for (int j=1;j<5;j++) {
			fcorrectID[j][getCat(refp)].fillW(mcKE,0.0);
			factualID[j][getCat(refp)].fillW(mcKE,0.0);	
		    }
		}
		else {
		    // get the cluster with the highest energy...what if its not the largest fraction?
		    AbstractCluster maxcl = cli.getClusterMax();
		    // mci is reassigned here and again in the cluster loop below.
		    mci = (ClusterMCInformation)clhash.get(maxcl);
		    int maxcat = mci.getMaxcat();
		    boolean same = (maxcat == getCat(refp));
		    // Categories 0 and 2 are accepted as each other, so a category 2 particle whose
		    // dominant cluster has maxcat 0 still counts as correctly classified.
		    boolean bothem = ( (maxcat==0) & (getCat(refp)==2));
		    bothem |= ((maxcat==2) & (getCat(refp)==0));
		    if (same | bothem) {
			correctID[getCat(refp)].fillW(mcKE,1.0);
			for (int j=1;j<5;j++) fcorrectID[j][getCat(refp)].fillW(mcKE,1.0);
			histogram("Weighted KE CorrectID").fillW(mcKE,mcKE);
			histogram("Correct ID Energy").fillW(mcKE,mcKE);
		    }
		    else {
			correctID[getCat(refp)].fillW(mcKE,0.0);
			for (int j=1;j<5;j++) fcorrectID[j][getCat(refp)].fillW(mcKE,0.0);
		    }
		    // Use the extended identification of the highest energy cluster.
		    if (maxcl instanceof IdentifiedCluster) {
			IdentifiedCluster maxcli = (IdentifiedCluster)maxcl;
			ExtendedParticleType[] types = maxcli.getTypes();
			if (match(types[0].getName(),cats[getCat(refp)])) {
			    actualID[getCat(refp)].fillW(mcKE,1.0);
			    purity[getCat(refp)].fillW(mcKE,1.0);
			    for (int j=1;j<5;j++) {
				factualID[j][getCat(refp)].fillW(mcKE,1.0);
				fpurity[j][getCat(refp)].fillW(mcKE,1.0);
			    }
			    histogram("Weighted KE actualID").fillW(mcKE,mcKE);
			    histogram("Actual ID Energy").fillW(mcKE,mcKE);
			}
			else {
			    actualID[getCat(refp)].fillW(mcKE,0.0);
			    for (int j=1;j<5;j++) factualID[j][getCat(refp)].fillW(mcKE,0.0);
			}
		    }
		}
	    }
	    HistogramFolder.setDefaultFolder("..");
	}
	
	// Loop over all the clusters in the event and see if they are "real" or not.
	Enumeration e = clhash.keys();
	for (int i=0;i<clhash.size();i++) {
	    // Only identified clusters are considered.
	    AbstractCluster cl = (AbstractCluster)e.nextElement();
	    mci = (ClusterMCInformation)clhash.get(cl);
	    // Clusters without identification types are skipped.
	    if (cl instanceof IdentifiedCluster) {
		IdentifiedCluster cli = (IdentifiedCluster)cl;
		// Get the ExtendedTypes...
		ExtendedParticleType[] types = cli.getTypes();
		// Get the actual particles that build up this cluster.
		MCParticle[] parts = cl.getMCParticles();
		int[] prim = mci.getPrim();
		// First match the particle identification names to category
		int myind=-1;
		// Only first-type indices 0, 4 and 5 are examined; any other index leaves myind at -1 and
		// the cluster is skipped.
		if ( types[0].getIndex()==0 ) myind=0;
		else if ( types[0].getIndex()==4) myind=1;
		else if ( types[0].getIndex()==5) myind=2;
		if (myind>=0) {
		    int nmatch=0;
		    int ncharged=0;
		    // prim[j] flags parts[j]; only flagged entries count toward the charged total and the
		    // category matches.
		    for (int j=0;j<parts.length;j++) {
			// use only the primary contributions
			if (prim[j]==1 ) {
			    if (parts[j].getType().getCharge() !=0 ) ncharged++;
			    if (match(types[0].getName(),cats[getCat(parts[j])])) nmatch++;
			}
		    }
		    // If no primary contribution matches the identification, the cluster is "fake".
		    if (nmatch==0) {
			// A fake is booked in the folder of the category it would wrongly claim: myind 0 goes
			// to gamma (slot 0) unless a primary contributor is charged, then electron (slot 2);
			// myind 1 to neutral h (slot 1); myind 2 to charged h (slot 4).
			String folder="gamma"; // default.
			int pindex=0;
			boolean chg = (myind==0);
			chg = chg & (ncharged>0);
			if (chg) {
			    folder = "electron";
			    pindex=2;
			}
			if (myind==1) {
			    folder="neutral h";
			    pindex=1;
			}
			if (myind==2) {
			    folder="charged h";
			    pindex=4;
			}
			HistogramFolder.setDefaultFolder(folder);
			// Fakes enter purity as failures plotted against reconstructed cluster energy, while
			// matched particles enter as successes against true KE.
			purity[pindex].fillW(cl.getClusterEnergy(),0.0);
			for (int j=1;j<5;j++) fpurity[j][pindex].fillW(cl.getClusterEnergy(),0.0);
			histogram("Weighted KE fakes").fillW(cl.getClusterEnergy(),cl.getClusterEnergy());
			histogram("Fake Energy").fillW(cl.getClusterEnergy(),cl.getClusterEnergy());
			HistogramFolder.setDefaultFolder("..");
		    }
		}	
	    }
	}  // for all clusters.
	// Leave the run folder entered at the top of the method.
	HistogramFolder.setDefaultFolder("..");	
    }

    /**
     * Maps an identification name to the category folder names it covers: "EM" to electron or
     * gamma, "Neutral HAD" to neutral h, "Charged HAD" to charged h or muon; any other or null
     * first name gives false.
     */
    boolean match(String s1,String s2) {
	boolean m = false;
	if ("EM".equals(s1)) {
	    if ("electron".equals(s2) || "gamma".equals(s2)) m=true;
	}
	else if ("Neutral HAD".equals(s1)) {
	    if ("neutral h".equals(s2)) m=true;
	}
	else if ("Charged HAD".equals(s1)) {
	    if ("charged h".equals(s2) || "muon".equals(s2)) m=true;
	}	
	return m;
    }

    /**
     * Index-0 efficiency and purity plots per category use default partitions; the 5x6 histograms
     * hold one row per energy range, and only rows 1 to 4 are filled.
     */
    EfficiencyPlot perfectID[] = new EfficiencyPlot[6];
    EfficiencyPlot correctID[] = new EfficiencyPlot[6];
    EfficiencyPlot actualID[] = new EfficiencyPlot[6];
    EfficiencyPlot purity[] = new EfficiencyPlot[6];
    Histogram fperfectID[][] = new Histogram[5][6];
    Histogram fcorrectID[][] = new Histogram[5][6];
    Histogram factualID[][] = new Histogram[5][6];
    Histogram fpurity[][] = new Histogram[5][6];
    
}
