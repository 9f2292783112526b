/*
 * Classifies each simulated collision event from its generator particle list and tallies what it
 * contains. process resets per-event state, then runs identifyEventType, identifyDecays and
 * findFinalParticles in that order, because decay matching branches on the event type code the
 * first pass sets, and summarize prints counters from all three passes. Each pass walks the same
 * particle enumeration and keeps its parton, lepton, jet and decay state in instance fields that
 * the getters read afterwards. Histograms go into folders reached by relative navigation, so every
 * pass climbs back to the folder it started in.
 */
package hep.lcd.contrib.mc.analysis;

import hep.analysis.Histogram;
import hep.analysis.HistogramFolder;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MCParticle;
import hep.lcd.recon.Reconstruction;
import hep.lcd.util.driver.AbstractProcessor;
import hep.physics.Particle;
import hep.physics.ParticleEnumeration;
import hep.physics.ParticleType;
import hep.physics.ParticleVector;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** Implementation of the MonteCarlo interface. <p>
 * 
 * Analyze Monte Carlo events: identify the event type and decay mode,
 * and count the final state particles and their energies.
 * Constructed with hist = false no histograms are filled.
 * Otherwise Hstd enables several simple, commonly used histograms,
 * and the other H* flags select the histograms filled
 * in the different subdirectories.
 */

public
class BaseMonteCarlo extends AbstractProcessor
	implements MonteCarlo, Serializable {

  // Event type information
  int MCEventType;
  /**
   * Index into DecayName chosen by identifyDecays. It is -1 until then, and stays -1 when no rule
   * exists for the event type; ZZ to four neutrinos reuses code 0.
   */
  int MCDecayType;
  boolean QED;
  boolean ElectroWeak;
  boolean qqbar;
  boolean TwoPhoton;
  /**
   * Run totals per event class. initializeEvent never clears them, so they count over all
   * processed events.
   */
  int NQED = 0;
  int NEW = 0;
  int Nqqbar = 0;
  int NTwoPhoton = 0;

  // Decay type information
  boolean tWbtWb;
  boolean WlvWlv;
  boolean WqqWlv;
  boolean WqqgWlv;
  boolean WqqWlv_gluons;
  boolean WqqWqq;
  boolean WqqgWqq;
  boolean WqqWqq_gluons;
  boolean ZvvZvv;
  boolean ZllZvv;
  boolean ZllZll;
  boolean ZqqZvv;
  boolean ZqqgZvv;
  boolean ZqqZvv_gluons;
  boolean ZqqZll;
  boolean ZqqgZll;
  boolean ZqqZqq;
  boolean ZqqZll_gluons;
  boolean ZqqZqq_gluons;

  // Event counters
  int NBhabha = 0;
  int NGamGam = 0;
  int NMuPair = 0;
  int NTau = 0;
  int NNuNubar = 0;
  int Nuds = 0;
  int Nccbar = 0;
  int Nbbbar = 0;
  int Nttbar = 0;
  /**
   * Print caps compared against the run totals. process turns print_ttbar off once Nttbar reaches
   * NPrt_ttbar and print_WW off once NWW reaches NPrt_WW. With a cap of 0 the switch drops after
   * the first in-range event; with 1, WW printing stops after one WW event.
   */
  int NPrt_ttbar = 0;
  int NWW = 0;
  int NZZ = 0;
  int NPrt_WW = 1;
  int NPrt_ZZ = 0;

  // Generator particle counts
  int NParticles;
  int NPrimary;
  int NDecayed;
  int NFinal;
  double FinalEnergy;
  /**
   * Filled by identifyDecays. NPartons, Ntquarks, Nbquarks, NWbosons, NZbosons, NLeptons and
   * NNeutrinos stop growing at the size of their particle arrays. NQuarks, Nlight, NGluons and
   * NStrings have no bound.
   */
  int NWbosons;
  int NZbosons;
  int NPartons;
  int NQuarks;
  int Nlight;
  int Ncquarks;
  int Nbquarks;
  int Ntquarks;
  int NGluons;
  int NStrings;
  int NLeptons;
  int NNeutrinos;
  int NDecays;
  int NJets;
  int NMesons;
  int NBaryons;
  int NPhotons;
  int NElectrons;
  int NMuons;
  int NPions;
  int NPiZeros;
  int NStrange;
  int NKaons;
  int NKshorts;
  int NKlongs;
  int NTaus;
  int NCharmed;
  int NPsis;
  int NBs;
  int NB0s;
  int NBstars;
  int NBstar0s;
  int NB_s;
  int NUpsilons;
  int NProtons;
  int NNeutrons;
  int NLambdas;
  int NXis;
  int NDeuterons;
  int NTritons;
  int NAlphas;
  int NOthers;

  // Charged final state particles
  int NTracks;
  /**
   * Charged final particles whose origin |z| is below 2.0, a subset of NTracks. Only these compete
   * for the two leading momenta.
   */
  int NProngs;
  int NFoundElectrons;
  int NFoundMuons;
  int NFoundPions;
  int NFoundKaons;
  int NFoundProtons;
  int NFoundBs;
  int NFoundBstars;
  int NFoundDeuterons;
  int NFoundTritons;
  int NFoundAlphas;
  int NOtherChargedFound;
  /**
   * ChEnergy sums all charged final particles. OtherChEnergy sums only those that are not an
   * electron, muon, pion, kaon or proton.
   */
  double ChEnergy;
  double OtherChEnergy;

  // Neutral final state particles
  int NNeutrals;
  int NFoundPhotons;
  int NFoundKlongs;
  int NFoundNeutrons;
  int NFoundNeutrinos;
  int NFoundKshorts;
  int NFoundLambdas;
  int NFoundB0s;
  int NFoundBstar0s;
  int NFoundB_s;
  int NOthersFound;
  double NeutralEnergy;
  /**
   * MissingEnergy holds neutrino energy only; other unidentified neutrals go to OtherEnergy.
   */
  double MissingEnergy;
  double PhotonEnergy;
  double NeutralHadronEnergy;
  double OtherEnergy;

  // Cluster information
  int NClusters;
  int NEMClusters;
  int NHadClusters;
  /**
   * Set from generator truth at the end of findFinalParticles. The cluster counts and the ECal and
   * HCal corrected energies are only set to zero, by initializeEvent.
   */
  double CalEnergy;
  double ECalEnergy;
  double HCalEnergy;
  double ECalCorEnergy;
  double HCalCorEnergy;
  double CalCorEnergy;
  /**
   * TotalEnergy is ChEnergy plus CalEnergy, so neutrino energy and other neutral energy are left
   * out.
   */
  double TotalEnergy;
  boolean Unknown;

  // Histogram control
  int HEvents = 0;
  int MaxHistEvts = 100;
  int MaxShowerEvts = 10;
  /**
   * Master switch derived in the constructor. process enters the /MC folder and counts HEvents
   * only when it is true.
   */
  boolean Hist;
  boolean Hstd = true;
  boolean Htypes = true;
  /**
   * HMC forces all three detail groups on, and HId forces HMCPart.
   */
  boolean HMC = false;
  boolean HMCPart;
  boolean HId = false;
  boolean HMCDecay;
  boolean HWW = true;
  boolean HZZ = true;
  boolean Hqqbar = true;
  boolean HDecays = true;
  boolean HJets = true;
  boolean Hlv = true;
  boolean Hll = true;
  /**
   * Derived flag: true when any of Htracks, Hneutrals, Hfound or Htotals is set, or when HMC is
   * set.
   */
  boolean HMCFinal;
  boolean Htracks = false;
  boolean Hneutrals = false;
  boolean Hfound = false;
  boolean Htotals = false;

  /**
   * The no-argument form builds an instance that fills no histograms.
   */
  public BaseMonteCarlo() { this(false); }

  /**
   * With hist true the field defaults apply: Hstd, Htypes and the seven decay flags are on, so
   * HMCDecay becomes true, HMCPart and HMCFinal stay false, and Hist is true. With hist false
   * every flag is cleared first, all derivations below yield false, and Hist is false.
   */
  public BaseMonteCarlo(boolean hist) {
    System.out.println("");
    System.out.println("BaseMonteCarlo  version 0.9.5");
    System.out.println(" Analyze Monte Carlo particles - ");
    System.out.println("");
    // StatusCode is static, so every construction writes the same names into the shared array.
    // Slot 0 is never assigned and stays null, which prints as "null" wherever a particle has
    // status code 0.
    StatusCode[1] = "FINALSTATE";
    StatusCode[2] = "INTERMEDIATE";
    StatusCode[3] = "DOCUMENTATION";
    if (!hist) {
      Htypes = false;
      Hstd = false;
      HMC = false;
      HId = false;
      HMCPart = false;
      Hll = false;
      Hlv = false;
      HJets = false;
      HDecays = false;
      Hqqbar = false;
      HZZ = false;
      HWW  = false;
      HMCDecay = false;
      Htotals = false;
      Hfound = false;
      Hneutrals = false;
      Htracks = false;
      HMCFinal = false;
    }
    // The derived flags are computed after the hist switch, so they reflect the final settings of
    // the individual flags.
    if (HId) HMCPart = true;
    if (HWW || HZZ || Hqqbar || HDecays || HJets || Hlv || Hll) HMCDecay = true;
    if (Htracks || Hneutrals || Hfound || Htotals) HMCFinal = true;
    if (HMC) {
      HMCFinal = true;
      HMCDecay = true;
      HMCPart  = true;
    }
    Hist = Hstd || Htypes || HMCPart || HMCDecay || HMCFinal;
  }

  // Event Type information
  public String getEventName() {
    // Returns "Unidentified" for -1; any other code is looked up in EventName.
    String name = "Unidentified";
    if (MCEventType != -1) name = EventName[MCEventType];
    return name;
  }

  /**
   * Same pattern over DecayName, whose 40 entries cover every code identifyDecays assigns (0 to
   * 33).
   */
  public String getDecayName() {
    String name = "Unidentified";
    if (MCDecayType != -1) name = DecayName[MCDecayType];
    return name;
  }

  /**
   * -1 until identifyEventType finds a defining particle; otherwise one of 1, 4, 5, 6, 7, 8, 10,
   * 11, 13, 15 or 17.
   */
  public int getEventType() { return MCEventType; }
  public int getDecayType() { return MCDecayType; }
  public boolean is_QED()   { return QED; }
  public boolean is_qqbar() { return qqbar; }
  public boolean is_ElectroWeak()  { return ElectroWeak; }
  public boolean is_TwoPhoton()    { return TwoPhoton; }
  /**
   * These tests read the code identifyEventType set, so they describe the current event only after
   * process has run on it.
   */
  public boolean is_Bhabha()       { return MCEventType == 11; }
  public boolean is_MuPair()       { return MCEventType == 13; }
  public boolean is_Tau()          { return MCEventType == 15; }
  public boolean is_uds()          { return MCEventType == 1; }
  public boolean is_ccbar()        { return MCEventType == 4; }
  public boolean is_bbbar()        { return MCEventType == 5; }
  public boolean is_ttbar()        { return MCEventType == 6; }
  public boolean is_GamGam()       { return MCEventType == 17; }
  public boolean is_WW()           { return MCEventType == 7; }
  public boolean is_ZZ()           { return MCEventType == 8; }
  public boolean is_Unknown()      { return Unknown; };

  /**
   * Each decay flag is cleared by initializeEvent, and the else-if chains in identifyDecays set at
   * most one W or Z flag per event. tWbtWb can be true only for ttbar, the W flags only for WW,
   * and the Z flags only for ZZ.
   */
  public boolean is_tWbtWb()             { return tWbtWb; }
  public boolean is_WlvWlv()             { return WlvWlv; }
  public boolean is_WqqWlv()             { return WqqWlv; }
  public boolean is_WqqWqq()             { return WqqWqq; }
  public boolean is_WqqgWlv()            { return WqqgWlv; }
  public boolean is_WqqgWqq()            { return WqqgWqq; }
  public boolean is_WqqWlv_gluons()      { return WqqWlv_gluons; }
  public boolean is_WqqWqq_gluons()      { return WqqWqq_gluons; }
  public boolean is_ZvvZvv()             { return ZvvZvv; }
  public boolean is_ZllZvv()             { return ZllZvv; }
  public boolean is_ZllZll()             { return ZllZll; }
  public boolean is_ZqqZvv()             { return ZqqZvv; }
  public boolean is_ZqqgZvv()            { return ZqqgZvv; }
  public boolean is_ZqqZll()             { return ZqqZll; }
  public boolean is_ZqqgZll()            { return ZqqgZll; }
  public boolean is_ZqqZqq()             { return ZqqZqq; }
  public boolean is_ZqqZvv_gluons()      { return ZqqZvv_gluons; }
  public boolean is_ZqqZll_gluons()      { return ZqqZll_gluons; }
  public boolean is_ZqqZqq_gluons()      { return ZqqZqq_gluons; }

  /**
   * Never exceeds MaxPartons, because each increment in identifyDecays is guarded by that size.
   */
  public int getNPartons()                    { return NPartons; }
  /**
   * Returns the internal array itself. Only the first getNPartons() entries belong to the current
   * event, since later slots are not cleared and may still hold particles from earlier events.
   */
  public MCParticle[] getPartons() { return Parton; }

  // General information
  public Enumeration getKlongs(LCDEvent event) { return getMCParticles(event, 130); }
  
  /**
   * Matches the signed PDG id exactly, so asking for 11 skips -11 entries. The matches are first
   * collected into a new Vector, and its enumeration is returned.
   */
  public Enumeration getMCParticles(LCDEvent event, int id) {
    Vector v = new Vector();
    ParticleEnumeration mc = event.getMCParticles().particles();
    while (mc.hasMoreParticles()) {
      MCParticle p = (MCParticle) mc.nextParticle();
      if (p.getType().getPDGID() == id) v.addElement(p);
    }
    return v.elements();
  }
  
  /**
   * NParticles counts every entry in the generator list, including documentation and intermediate
   * ones. NFinal counts only the status code 1 entries that identifyEventType treats as final.
   */
  public int getNParticles() { return NParticles; }
  public int getNDecayed()   { return NDecayed; }
  public int getNFinal()     { return NFinal; }
  /**
   * Sums the energies of the same entries NFinal counts.
   */
  public double getFinalEnergy()   { return FinalEnergy; }

  // Charged information
  public int     getNTracks()    { return NTracks; }
  public int     getNProngs()    { return NProngs; }
  public double  getChEnergy()   { return ChEnergy; }
  /**
   * P is replaced by a new two-slot array on each findFinalParticles call. Slot 0 holds the
   * highest-momentum prong; slot 1 holds a runner-up that lay outside the 0.87 cosine cone of the
   * leader at the time it was chosen. Either slot may be null when too few prongs exist.
   */
  public MCParticle[] getHighest2P() { return P; }
  /**
   * Returns positions counted over the whole particle list, not only over tracks, with -1 where no
   * prong was chosen.
   */
  public int[] getMaxPartNum() { int[] ips = {ipmax,ipnext}; return ips; }
  
  // Neutral information
  public double  getNeutralEnergy()      { return NeutralEnergy; }
  public double  getPhotonEnergy()       { return PhotonEnergy; }
  public double  getNeutralHadronEnergy(){ return NeutralHadronEnergy; }
  public double  getMissingEnergy()      { return MissingEnergy; }

  // Cluster information
  public int     getNClusters()    {return NClusters; }
  public int     getNEMClusters()  {return NEMClusters; }
  public int     getNHadClusters() {return NHadClusters; }
  public double  getECalEnergy()   {return ECalEnergy; }
  public double  getHCalEnergy()   {return HCalEnergy; }
  public double  getCalEnergy()    {return CalEnergy; }
  public double  getECalCorEnergy(){return ECalCorEnergy; }
  public double  getHCalCorEnergy(){return HCalCorEnergy; }
  public double  getCalCorEnergy() {return CalCorEnergy; }
  public double  getTotalEnergy()  {return TotalEnergy; }

  // Leptons
  public int getNElectrons()   { return NElectrons; }
  public int getNMuons()       { return NMuons; }
  public double getMuEnergy()  { double E = 0.0; return E; }

  public double getLumEnergy() { double E = 0.0; return E; }

  /**
   * Looks the name up in the static table. Code 0 yields null, and codes above 3 throw
   * ArrayIndexOutOfBoundsException.
   */
  public String getStatusName(int statusCode) { return StatusCode[statusCode]; }

  public void process(LCDEvent event) {

    // nEvt counts every call, including events the range check skips, so event numbers follow the
    // input position.
    nEvt++;
    if (firstEvents) System.out.println("\nMonteCarlo:: Event #"+nEvt);

    // The reset runs before the range check, so for skipped events the getters report zeroed
    // counters and type -1.
    initializeEvent();

    // The Reconstruction window is inclusive at both ends. Events outside it get no histograms and
    // no identification.
    if (nEvt < Reconstruction.getFirstEvent() ||
	nEvt > Reconstruction.getLastEvent()) return;

    if (Hist) {
      HEvents++;
      // An absolute folder is set here. Each pass navigates relative to it and climbs back with
      // "..", so the ".." at the end of process returns to the folder above /MC.
      HistogramFolder.setDefaultFolder("/MC");
      if (Hstd) Histogram.find("Evt #").fill(nEvt);
    }

    ParticleVector mcParticles = event.getMCParticles();
    NParticles = mcParticles.size();
    if (Hstd) Histogram.find("NParticles").fill(NParticles);
    // printEvent output and the "Identified as" lines appear only while first is true, which holds
    // only for the first in-range event.
    if (first) printEvent(event);
    
    // The order of these three passes is required. identifyDecays branches on MCEventType and
    // tests Nttbar, NWW and NZZ, all of which identifyEventType updates.
    identifyEventType(event);
    if (first) System.out.println("  Identified as a "+getEventName()+" event \n");
   
    identifyDecays(event);
    if (first) System.out.println("  Identified as a "+getDecayName()+" decay \n");
    findFinalParticles(event);
    if (first) System.out.println("  "+NTracks+" charged and "+NNeutrals+" neutrals \n");
    // Reads counters from all three passes; it prints only for early events or unidentified ones.
    summarize();
    first = false;
    // Detailed tracing stops for good after the second event, or after the first one in range past
    // it. first was already cleared after the first event.
    if (nEvt >= 2) {
      printNeutral = false;
      printCharged = false;
      printMCPart = false;
      followIdentifyDecays = false;
      firstEvents = false;
    } 
    // The print switches are compared only after identification, so the event that reaches a cap
    // is still printed.
    if (Nttbar >= NPrt_ttbar) print_ttbar = false;
    if (NWW >= NPrt_WW) print_WW = false;
    
    if (NZZ >= NPrt_ZZ) print_ZZ = false;
    // Undoes the /MC folder set at the start; it runs only when Hist entered it.
    if (Hist) HistogramFolder.setDefaultFolder("..");
  }
  
  /**
   * Walks the list once. It classifies status code 1 entries that are not status 1 as charged or
   * neutral by charge, sums energies per class and selects the two leading prongs. It then derives
   * calorimeter-style totals from truth and fills the Found and Totals histograms.
   */
  public void findFinalParticles(LCDEvent event) {

    if (firstEvents) System.out.println("Find final state particles:: ");

    double pmax = 0.0;
    double pnext = 0.0;
    ipmax = -1;
    ipnext = -1;
    // ipn counts every enumerated particle, so the stored leader indices are positions in the full
    // list.
    P = new MCParticle[2];
    int ipn = 0;
    // Records which of the Charged and Neutral subfolders is current, so the folder changes only
    // when consecutive accepted particles switch charge class.
    boolean charged = true;

    if (HMCFinal) {
      // Entering Final and then Charged nests Charged inside Final. The ".." after the loop
      // returns to Final, and the one at the end of the method returns to /MC.
      HistogramFolder.setDefaultFolder("Final");
      if (HMCFinal) HistogramFolder.setDefaultFolder("Charged");
    }
    if (first) System.out.println("\nCount prongs and find leading particles.");
    ParticleEnumeration mc = event.getMCParticles().particles();
    while (mc.hasMoreParticles()) {
      MCParticle particle = (MCParticle) mc.nextParticle();
      int status = particle.getStatus();
      int statusCode = particle.getStatusCode();
      // Excluding status 1 here matches the other passes, which treat status 1 as intermediate, so
      // all three agree on which entries are final.
      if (statusCode == 1 && status != 1) {
	ParticleType type = particle.getType();
	int PDGID = type.getPDGID();
	String Name = type.getName();
	double charge = type.getCharge();
	double E = particle.getEnergy();
	double mass = particle.getMass();
	double[] p = particle.getMomentum();
	// The leader search compares momentum magnitudes, not energies.
	double mom = Math.sqrt(p[0]*p[0] + p[1]*p[1] + p[2]*p[2]);
	if (HMCFinal) {
	  if (charge != 0.0) {
	    if (!charged) {
	      HistogramFolder.setDefaultFolder("../Charged");
	      charged = true;
	    }
	  }
	  else {
	    if (charged) {
	      HistogramFolder.setDefaultFolder("../Neutral");
	      charged = false;
	    }
	  }
	}
	if (charge != 0.0) {
	  // Only particles at list positions 0 to 4 can be printed, since ipn counts all entries and
	  // printing shuts off once ipn reaches 5.
	  if (printCharged && ipn < 5) {
	    System.out.println(" Track #"+ipn+" status = "+status+"/t E = "+E);
	  }
	  NTracks++;
	  ChEnergy += E;
	  // Identification uses |PDG id|, so particles and antiparticles are counted together. Any id
	  // not listed here adds to NOtherChargedFound and OtherChEnergy before the finer checks
	  // below.
	  if (Math.abs(PDGID) == 11) NFoundElectrons++;
	  else if (Math.abs(PDGID) == 13) NFoundMuons++;
	  else if (Math.abs(PDGID) == 211) NFoundPions++;
	  else if (Math.abs(PDGID) == 321) NFoundKaons++;
	  else if (Math.abs(PDGID) == 2212) NFoundProtons++;
	  else {	
	    NOtherChargedFound++;
	    OtherChEnergy += E;
	    if (Math.abs(PDGID) == 521) NFoundBs++;
	    else if (Math.abs(PDGID) == 523) NFoundBstars++;
	    else if (Math.abs(PDGID) == 10002) NFoundDeuterons++;
	    else if (Math.abs(PDGID) == 10003) NFoundTritons++;
	    else if (Math.abs(PDGID) == 20001) NFoundAlphas++;
	    else {
	      if (printOther && nPrtOther > 0) {
		System.out.println(" Other charged particle found: ");
		System.out.println("  mass = "+mass+"\t PDGID "+PDGID+
				   "\t Name = "+Name);
		nPrtOther--;
	      }
	    }
	  }
	  if (Htracks) {
	    histogram("E").fill(E);
	    histogram("mass").fill(mass);
	    histogram("Origin Z").fill(particle.getOriginZ());
	  }
	  // Only tracks starting within 2.0 of the origin in z count as prongs. Tracks starting
	  // farther out still add to NTracks and ChEnergy.
	  if (Math.abs(particle.getOriginZ()) < 2.0) {
	    NProngs++;
	    // A track at or below pnext cannot enter either slot, so the cosine is computed only for
	    // candidates.
	    if (mom > pnext) {
	      double cosTh = 0.0;
	      if (P[0] != null) {
		double P0t = (P[0].getPX()*particle.getPX() + 
			      P[0].getPY()*particle.getPY() +
			      P[0].getPZ()*particle.getPZ());
		// cosTh is the cosine of the angle to the current leader: the dot product divided by both
		// magnitudes. With no leader yet it stays 0, which passes the 0.87 cut.
		cosTh = ((P0t)/pmax)/mom;
	      }
	      // Trace with momenta 10, 20 and 15. The 10 becomes leader. The 20, at cosine 0.5 to it,
	      // becomes leader and pushes the 10 to slot 1. The 15 lies at cosine 0.9 to the 20; it
	      // exceeds pnext 10 but is inside the cone, so neither slot changes.
	      if (mom > pmax) {
		// A new leader collinear with the old one (cosine 0.87 or more) replaces it without
		// demoting it, and slot 1 keeps its previous particle.
		if (P[0] != null && cosTh < 0.87) {
		  pnext = pmax;
		  ipnext = ipmax;
		  P[1] = P[0];
		}
		pmax = mom;
		ipmax = ipn;
		P[0] = particle;
	      }
	      else if (cosTh < 0.87) {
		// A candidate between pnext and pmax becomes runner-up only when it lies outside the cone
		// around the leader.
		pnext = mom;
		ipnext = ipn;
		P[1] = particle;
	      }
	    }
	  }
	}
	else {
	  NNeutrals++;
	  NeutralEnergy += E;
	  // Photon and K0 long ids are compared signed; neutrons and neutrinos use |id|. Photon energy
	  // goes to PhotonEnergy, and K0 long and neutron energy to NeutralHadronEnergy; all of it is
	  // also in NeutralEnergy.
	  if (PDGID == 22) {
	    NFoundPhotons++;
	    PhotonEnergy += E;
	  }
	  else if (PDGID == 130) {
	    NFoundKlongs++;
	    NeutralHadronEnergy += E;
	  }
	  else if (Math.abs(PDGID) == 2112) {
	    NFoundNeutrons++;
	    NeutralHadronEnergy += E;
	  }
	  else if (Math.abs(PDGID) == 12 || Math.abs(PDGID) == 14 || 
		   Math.abs(PDGID) == 16) {
	    NFoundNeutrinos++;
	    MissingEnergy += E;
	  }
	  else {
	    NOthersFound++;
	    OtherEnergy += E;
	    // Within the other-neutral bucket only these ids get sub-counts. The print below skips ids
	    // 3000 to 3999.
	    if (PDGID == 310) NFoundKshorts++;
	    else if (Math.abs(PDGID) == 513) NFoundBstar0s++;
	    else if (Math.abs(PDGID) == 533) NFoundB_s++;
	    else if (Math.abs(PDGID) == 3122) NFoundLambdas++;
	    else {
	      if ((Math.abs(PDGID) < 3000 || Math.abs(PDGID) > 3999) &&
		  printOther && nPrtOther > 0) {
		System.out.println(" Other found particle: ");
		System.out.println("  mass = "+mass+"\t PDGID "+PDGID+
				   "\t Name = "+Name);
		nPrtOther--;
	      }
	    }
	  }
	  if (Hneutrals) {
	    histogram("E").fill(E);
	    histogram("mass").fill(mass);
	    histogram("Origin Z").fill(particle.getOriginZ());
	  }
	}
      }
      // Ends the per-track listing after list position 4 with one continuation marker.
      if (printCharged && ipn >= 5) {
	System.out.println(" ...");
	printCharged = false;
      }
      ipn++;
    }
    if (HMCFinal) HistogramFolder.setDefaultFolder("..");
    // Calorimeter energies come from truth: ECal equals photon energy and HCal equals neutral
    // hadron energy. Example: ChEnergy 50, photons 20 and neutral hadrons 10 give CalEnergy 30 and
    // TotalEnergy 80, with neutrino energy excluded.
    ECalEnergy = PhotonEnergy;
    HCalEnergy = NeutralHadronEnergy;
    CalEnergy = ECalEnergy + HCalEnergy;
    TotalEnergy = ChEnergy + CalEnergy;
    // Exactly two prongs makes a two-prong event and five or more a multiprong one. Three or four
    // prongs fill neither set of Totals histograms.
    boolean MultiProng = false;
    boolean TwoProng = false;
    if (NProngs == 2) TwoProng = true;
    else if (NProngs >= 5) MultiProng = true;
    if (HMCFinal) {
      if (Hfound) {
	HistogramFolder.setDefaultFolder("Found");
	histogram("NTracks").fill(NTracks);
	histogram("NProngs").fill(NProngs);
	histogram("NElectrons").fill(NFoundElectrons);
	histogram("NMuons").fill(NFoundMuons);
	histogram("NPions").fill(NFoundPions);
	histogram("NKaons").fill(NFoundKaons);
	histogram("NProtons").fill(NFoundProtons);
	histogram("ChEnergy").fill(ChEnergy);
	histogram("NNeutrals").fill(NNeutrals);
	histogram("NPhotons").fill(NFoundPhotons);
	histogram("NKlongs").fill(NFoundKlongs);
	histogram("NNeutrons").fill(NFoundNeutrons);
	histogram("NNeutrinos").fill(NFoundNeutrinos);
	histogram("NeutralEnergy").fill(NeutralEnergy);
	HistogramFolder.setDefaultFolder("..");
      }
      if (Htotals) {
	HistogramFolder.setDefaultFolder("Totals");
	histogram("ChEnergy").fill(ChEnergy);
	histogram("NeutralEnergy").fill(NeutralEnergy);
	histogram("PhotonEnergy").fill(PhotonEnergy);
	histogram("NeutralHadronEnergy").fill(NeutralHadronEnergy);
	histogram("MissingEnergy").fill(MissingEnergy);
	histogram("TotalEnergy").fill(TotalEnergy);
	if (TwoProng) {
	  histogram("2Pr ChEnergy").fill(ChEnergy);
	  histogram("2Pr NeutralEnergy").fill(NeutralEnergy);
	  histogram("2Pr PhotonEnergy").fill(PhotonEnergy);
	  histogram("2Pr NeutralHadronEnergy").fill(NeutralHadronEnergy);
	  histogram("2Pr MissingEnergy").fill(MissingEnergy);
	  histogram("2Pr TotalEnergy").fill(TotalEnergy);
	}
	if (MultiProng) {
	  histogram("Multi ChEnergy").fill(ChEnergy);
	  histogram("Multi NeutralEnergy").fill(NeutralEnergy);
	  histogram("Multi PhotonEnergy").fill(PhotonEnergy);
	  histogram("Multi NeutralHadronEnergy").fill(NeutralHadronEnergy);
	  histogram("Multi MissingEnergy").fill(MissingEnergy);
	  histogram("Multi TotalEnergy").fill(TotalEnergy);
	}
	HistogramFolder.setDefaultFolder("..");
      }
    }
    if (HMCFinal) HistogramFolder.setDefaultFolder("..");
      
  }

  /**
   * Walks the list with a small state machine covering the open parton shower (split), the open
   * hadronization (fragment) and the open lepton decay (decay). It creates an MCJet for each new
   * primary parton and an MCDecay for each new muon or tau, and feeds later particles into the
   * open one. It then maps the gathered counts to a decay type code.
   */
  public void identifyDecays(LCDEvent event) {

    boolean follow = false;
    // follow turns on trace printing for the first events, and for ttbar, WW or ZZ events still
    // within their print caps.
    if (followIdentifyDecays ||
	(MCEventType == 6 && print_ttbar && Nttbar <= NPrt_ttbar) ||
	(MCEventType == 7 && print_WW && NWW <= NPrt_WW) ||
	(MCEventType == 8 && print_ZZ && NZZ <= NPrt_ZZ)) follow = true;
    if (firstEvents || follow) System.out.println("Identify decays: ");
      
    if (HMCDecay) HistogramFolder.setDefaultFolder("Decays");
    // Clearing all ten slots drops references from the previous event; jets and decays are created
    // fresh for each event.
    for (int i=0; i<10; i++) {
      Decay[i] = null;
      Jet[i] = null;
    }
      
    int ipn = 0;
    int prev = -1;
    boolean initial = true;
    int nradiated = 0;
    boolean split = false;
    int splitPDGID = 0;
    int nsplit = 0;
    // independent never changes in this method, so each independent && fragment test depends only
    // on fragment.
    boolean independent = true;
    boolean fragment = false;
    int nfrag = 0;
    boolean decay = false;
    int ndecay = 0;
    ParticleEnumeration mc = event.getMCParticles().particles();
    while (mc.hasMoreParticles()) {
      MCParticle particle = (MCParticle) mc.nextParticle();
      int status = particle.getStatus();
      ParticleType type = particle.getType();
      int PDGID = type.getPDGID();
      String Name = type.getName();
      double charge = type.getCharge();
      int statusCode = particle.getStatusCode();
      Particle parent = particle.getParent();
      int parentPDGID = 0;
      if (parent != null) parentPDGID = parent.getType().getPDGID();
      double E = particle.getEnergy();
      double mass = particle.getMass();
      double[] p = particle.getMomentum();

      // Runs of consecutive entries with the same id are skipped, except while a shower is open.
      // initial stays true throughout this method, so electrons are never skipped. prev is still
      // updated for skipped entries.
      if (PDGID != prev || (initial && Math.abs(PDGID) == 11) || split) {
	if (debug && nradiated<MaxPrtRadiated &&
	    nsplit<MaxPrtSplit && nfrag<MaxPrtFrag && ndecay < MaxPrtDecay) 
	  System.out.println(" Particle #"+ipn+"\t code = "+StatusCode[statusCode]+
			     "\t PDG Id "+PDGID+
			     "\t Name = "+Name+"\t parent = "+parentPDGID);

	// Setting the local id to 0 makes prev 0, so the entry after a documentation entry is never
	// treated as a repeat of it.
	if (statusCode == 3) PDGID = 0;
	else if (initial && Math.abs(PDGID) == 11 && (parentPDGID == 99999999 ||
						       parentPDGID == PDGID ||
						       parentPDGID == 22)) {
	  if (debug && follow) {
	    if (nradiated < MaxPrtRadiated) {
	      System.out.println("   Radiated "+Name+"  statusCode = "+
				 StatusCode[statusCode]+
				 "\t PDG Id "+PDGID+
				 "\t parent = "+parentPDGID);
	    }
	  }
	  // Electrons whose parent id is 99999999, the same signed electron id, or a photon are
	  // counted as radiated and kept out of leptons and jets.
	  nradiated++;
	}
	else if (split &&
		 (
		  PDGID == 21 ||
		  parentPDGID == splitPDGID ||
		  PDGID == 123456789
		  ) &&
		 (statusCode == 2 || status == 1)) {

	  // While a shower is open, gluons, strings and children of the splitting parton join the
	  // current jet if they are intermediate (status code 2 or status 1). Opening a shower always
	  // increments NJets and creates the jet when the index fits, so the index here is at least 0.
	  if (NJets < MaxJets) {
	    if (follow && nsplit == 0)
	      System.out.println("  Add intermediate parton shower particles to Jet #"+NJets);
	    if (debug && nsplit<MaxPrtSplit) {
	      System.out.println("   Add parton shower particle "+
				 " ID = "+PDGID+
				 " (parent="+parentPDGID+
				 ") w/ E = "+E);
	    }
	    Jet[NJets].addParticle(particle);
	    if (debug && follow) {
	      if (nsplit < MaxPrtSplit) {
		System.out.println("    Jet #"+NJets+
				   "  Px,Py,Pz = "+Jet[NJets].Px+", "+
				   Jet[NJets].Py+", "+Jet[NJets].Pz+
				   "  px,py,pz = "+Jet[NJets].px+", "+
				   Jet[NJets].py+", "+Jet[NJets].pz);
	      }
	      if (nsplit == MaxPrtSplit) System.out.println("  ...");
	    }
	    nsplit++;
	  }
	}
	else if (PDGID == parentPDGID) {
	  // An entry with the same id as its parent is treated as a copy and is not counted again.
	  if (debug && follow) {
	    System.out.println("   Repeated particle  "+Name+"\t PDG Id "+PDGID+
			       "\t parent = "+parentPDGID);
	  }
	}
	else if (statusCode == 2 || status == 1) {   // Intermediate particle
	  // A new intermediate fundamental particle closes any open shower, fragmentation or decay
	  // before starting its own. Each primary parton or lepton therefore owns the particles that
	  // follow it until the next one.
	  if (Math.abs(PDGID) < 100) {               // Fundamental particle
	    if (debug && follow) {
	      System.out.println("  Intermediate (fundamental) particle (#"+ipn+")"+
				 "  statusCode = "+StatusCode[statusCode]+
				 "\t PDG Id "+PDGID+
				 "\t Name = "+Name);
	    }
	    split = false;
	    nsplit = 0;
	    fragment = false;
	    nfrag = 0;
	    decay = false;
	    ndecay = 0;
	      
	    if (Math.abs(PDGID) == 24) {                        // W boson
	      if (follow) System.out.println("  New primary W boson (#"+NWbosons+"): E = "+E);
	      // Bosons beyond the tenth are neither stored nor counted.
	      if (NWbosons < 10) {
		Wboson[NWbosons] = particle;
		NWbosons++;
	      }
	    }
	    else if (Math.abs(PDGID) == 23) {                    // Z boson
	      if (follow) System.out.println("  New primary Z boson (#"+NZbosons+"): E = "+E);
	      if (NZbosons < 10) {
		Zboson[NZbosons] = particle;
		NZbosons++;
	      }
	    }
	    else if (Math.abs(PDGID) == 6) {                   // Top quark
	      if (follow) System.out.println("  New primary Top quark (#"+Ntquarks+"): E = "+E+
					     "\t parent = "+parentPDGID);
	      NQuarks++;
	      split = true;
	      splitPDGID = PDGID;
	      fragment = true;
	      if (Ntquarks < 10) {
		tQuark[Ntquarks] = particle;
		Ntquarks++;
	      }
	      if (NPartons < MaxPartons) {
		Parton[NPartons] = particle;
		NPartons++;
	      }
	    }
	    else if (Math.abs(PDGID) == 5) {                 // b quark
	      if (follow) System.out.println("  New primary b quark (#"+Nbquarks+"): E = "+E+
					     "\t parent = "+parentPDGID);
	      // b quarks add to both NQuarks and Nlight, as the lighter quarks do; top quarks add only
	      // to NQuarks.
	      NQuarks++;
	      Nlight++;
	      split = true;
	      splitPDGID = PDGID;
	      fragment = true;
	      if (Nbquarks < 10) {
		bQuark[Nbquarks] = particle;
		Nbquarks++;
	      }
	      if (NPartons < MaxPartons) {
		Parton[NPartons] = particle;
		NPartons++;
	      }
	    }
	    else if (Math.abs(PDGID) <= 4) {                 // light or c quark
	      if (follow) System.out.println("  New primary "+Name+" quark (parton #"+NPartons+"): E = "+E+
					     "\t parent = "+parentPDGID);
	      NQuarks++;
	      Nlight++;
	      split = true;
	      splitPDGID = PDGID;
	      fragment = true;
	      if (NPartons < MaxPartons) {
		Parton[NPartons] = particle;
		NPartons++;
	      }
	    }
	    else if (PDGID == 21) {                          // Gluon
	      if (follow) System.out.println("  New primary gluon (parton #"+NPartons+
				       "): E = "+E+"\t parent = "+parentPDGID);
	      NGluons++;
	      split = true;
	      splitPDGID = PDGID;
	      fragment = true;
	      if (NPartons < MaxPartons) {
		Parton[NPartons] = particle;
		NPartons++;
	      }
	    }
	    else if (PDGID == 123456789) {                   // string
	      if (follow) System.out.println("  New Pythia string (parton #"+NPartons+
				       "): E = "+E+"\t parent = "+parentPDGID);
	      NStrings++;
	      split = true;
	      splitPDGID = PDGID;
	      fragment = true;
	      if (NPartons < MaxPartons) {
		Parton[NPartons] = particle;
		NPartons++;
	      }
	    }
	    else if (Math.abs(PDGID) == 11) {                    // Electron
	      // Intermediate electrons are stored as leptons but open neither a decay nor a jet.
	      if (follow) System.out.println("  New intermediate electron: E = "+E+
					     "\t parent = "+parentPDGID);
	      if (NLeptons < MaxLeptons) {
		Lepton[NLeptons] = particle;
		NLeptons++;
	      }
	    }
	    else if (Math.abs(PDGID) == 13 || Math.abs(PDGID) == 15) { // Muon or tau
	      if (follow) System.out.println("  New intermediate "+Name+" lepton (#"+NLeptons+
				       "): E = "+E+"\t parent = "+parentPDGID);
	      if (NLeptons < MaxLeptons) {
		Lepton[NLeptons] = particle;
		NLeptons++;
	      }
	      // Only muons and taus open a decay. Their later products are collected into the MCDecay
	      // created below.
	      decay = true;
	    }
	    else if (Math.abs(PDGID) == 12 || Math.abs(PDGID) == 14 ||  // Neutrinos
		     Math.abs(PDGID) == 16) {
	      if (follow) System.out.println("  New intermediate "+Name+" neutrino (#"+NNeutrinos+
				       "): E = "+E+"\t parent = "+parentPDGID);
	      if (NNeutrinos < MaxNeutrinos) {
		Neutrino[NNeutrinos] = particle;
		NNeutrinos++;
	      }
	    }
	    else {
	      if (follow) System.out.println("  Other primary particle  PDGID = "+PDGID+
				       "\t Name = "+Name);
	    }

	    // decay was reset above unless this particle set it. So each new muon or tau creates one
	    // decay, and each new quark, gluon or string creates one jet; W, Z, electron and neutrino
	    // entries create neither.
	    if (decay) {
	      NDecays++;
	      // The counter increments even past the array size, so indices of ten and above count
	      // decays that are not stored. The guards on later addParticle calls keep the index in
	      // range; jets follow the same pattern.
	      if (NDecays < MaxDecays) Decay[NDecays] = new MCDecay(particle);
	    }
	    else if (split || (independent && fragment)) {
	      NJets++;
	      if (NJets < MaxJets) Jet[NJets] = new MCJet(particle);
	    }
	  }
	  else {
	    // A non-fundamental intermediate ends the shower stage. It joins the open decay if there
	    // is one, otherwise the open jet.
	    split = false;
	    if (decay) {
	      if (debug && follow) {
		System.out.println("   Add intermediate particle "+
				   "  ID = "+PDGID+
				   " (parent="+parentPDGID+
				   ") w/ E = "+E+
				   " to Decay particle #"+NDecays);
	      }
	      if (NDecays < MaxDecays) Decay[NDecays].addParticle(particle);
	    }
	    else if (independent && fragment) {
	      if (debug && follow) {
		System.out.println("   Add intermediate particle "+
				   "  ID = "+PDGID+
				   " (parent="+parentPDGID+
				   ") w/ E = "+E+
				   " to Jet #"+NJets);
	      }
	      if (NJets < MaxJets) Jet[NJets].addParticle(particle);
	    }
	  }
	}
	else {             // Final state particle
	  // Only status code 1 reaches the inner logic; other entries in this branch are ignored.
	  if (statusCode == 1) { 
	    split = false;
	    // Under a fundamental parent other than a photon, two cases count as primary: a charged
	    // lepton whose parent is not an electron, muon or tau, and a neutrino whose parent is not
	    // a muon or tau. Such a particle is stored and closes the open fragmentation and decay, so
	    // it joins no jet.
	    if (Math.abs(parentPDGID) < 100 &&
		parentPDGID != 22) {    // Parent is a fundamental particle
	      if (debug && follow)
		System.out.println(" Final state (fundamental) particle (#"+ipn+")"+
				   "\t PDG Id "+PDGID+
				   "\t Name = "+Name);
	      if (Math.abs(PDGID) == 11 || Math.abs(PDGID) == 13 ||
		  Math.abs(PDGID) == 15) {          // Lepton
		if (debug && follow) {
		  System.out.println("  Lepton parent particle = "+parentPDGID);
		}
		if (Math.abs(parentPDGID) != 11 &&
		    Math.abs(parentPDGID) != 13 &&
		    Math.abs(parentPDGID) != 15) {
		  if (follow) System.out.println("  New primary "+Name+" lepton (#"+NLeptons+
					 "): E = "+E+"\t parent = "+parentPDGID);
		  if (NLeptons < MaxLeptons) {
		    Lepton[NLeptons] = particle;
		    NLeptons++;
		  }
		  fragment = false;
		  nfrag = 0;
		  decay = false;
		  ndecay = 0;
		}
	      }
	      else if (Math.abs(PDGID) == 12 || Math.abs(PDGID) == 14 || 
		       Math.abs(PDGID) == 16) {     // Neutrinos
		if (debug && follow) {
		  System.out.println("  Neutrino parent particle = "+parentPDGID);
		}
		if (Math.abs(parentPDGID) != 13 &&
		    Math.abs(parentPDGID) != 15) {
		  if (follow) System.out.println("  New primary "+Name+" neutrino (#"+NNeutrinos+
					 "): E = "+E+"\t parent = "+parentPDGID);
		  if (NNeutrinos < MaxNeutrinos) {
		    Neutrino[NNeutrinos] = particle;
		    NNeutrinos++;
		  }
		  fragment = false;
		  nfrag = 0;
		  decay = false;
		  ndecay = 0;
		}
	      }
	    }
	    
	    // Otherwise a final particle joins the open decay first and the open jet second, mirroring
	    // the intermediate case. The printed jet and decay fields are read after the particle is
	    // added.
	    if (decay) {
	      if (debug && follow && ndecay < MaxPrtDecay)
		System.out.println(" Final state particle (#"+ipn+")"+
				   "\t PDG Id "+PDGID+
				   "\t Name = "+Name);
	      if (NDecays < MaxDecays) {
		if (debug && follow && ndecay == 0) {
		  System.out.println("  Add final state particles to Decay #"+NDecays);
		}
		if (debug && follow) {
		  System.out.println("   Add final state particle "+
				     " ID = "+PDGID+
				     " (parent="+parentPDGID+
				     ") w/ E = "+E+
				     " to Decay particle #"+NDecays);
		}
		Decay[NDecays].addParticle(particle);
		if (debug && follow) {
		  if (ndecay < MaxPrtDecay) {
		    System.out.println("    Decay #"+NDecays+
				       "\t Mother = "+Decay[NDecays].Mother);
		    System.out.println("\t Px,Py,Pz = "+Decay[NDecays].Px+", "+
				       Decay[NDecays].Py+", "+Decay[NDecays].Pz);
		    System.out.println("\t E,px,py,pz = "+Decay[NDecays].E+", "+
				       Decay[NDecays].px+", "+
				       Decay[NDecays].py+", "+Decay[NDecays].pz);
		  }
		  if (ndecay == MaxPrtDecay) System.out.println("  ...");
		}
		ndecay++;
	      }
	    }
	    else if (independent && fragment) {
	      if (debug && follow && nfrag < MaxPrtFrag)
		System.out.println(" Final state particle (#"+ipn+")"+
				   "\t PDG Id "+PDGID+
				   "\t Name = "+Name);
	      if (NJets < MaxJets) {
		if (debug && follow && nfrag == 0) {
		  System.out.println("  Add final state particles to Jet #"+NJets);
		}
		if (debug && follow) {
		  System.out.println("   Add final state particle "+
				     " ID = "+PDGID+
				     " (parent="+parentPDGID+
				     ") w/ E = "+E+
				     " to Jet #"+NJets);
		}
		Jet[NJets].addParticle(particle);
		if (debug && follow) {
		  if (nfrag <MaxPrtFrag) {
		    System.out.println("    Jet #"+NJets+
				       "  Px,Py,Pz = "+Jet[NJets].Px+", "+
				       Jet[NJets].Py+", "+Jet[NJets].Pz+
				       "  px,py,pz = "+Jet[NJets].px+", "+
				       Jet[NJets].py+", "+Jet[NJets].pz);
		  }
		  if (nfrag == MaxPrtFrag) System.out.println("  ...");
		}
		nfrag++;
	      }
	    }
	  }
	}
      }
      // prev takes the possibly rewritten id, so a documentation entry resets repeat detection.
      prev = PDGID;
      ipn++;
    }
    // Turns the current indices into counts. With two primary quarks NJets goes -1, 0, 1 during
    // the loop and ends at 2; with no muon or tau, NDecays ends at 0.
    NJets++;
    NDecays++;
    if (follow) {
      System.out.println(" Number of primary Top quarks found = "+Ntquarks);
      System.out.println(" Number of primary W bosons found = "+NWbosons);
      System.out.println(" Number of primary Z bosons found = "+NZbosons);
      System.out.println(" Number of primary b quarks found = "+Nbquarks);
      System.out.println(" Number of primary partons found = "+NPartons+
			 " ("+Nlight+" light quarks, "+
			 NGluons+" gluons, and "+NStrings+" strings)");
      System.out.println(" Number of primary leptons found = "+NLeptons);
      System.out.println(" Number of primary neutrinos found = "+NNeutrinos);
      System.out.println(" Number of jets fragmented = "+NJets);
      System.out.println("");
    }

    // Simple event types map straight to a decay code; WW and ZZ are matched on the particle
    // counts gathered above.
    if (MCEventType == 10) {
      MCDecayType = 0;
    }
    else if (MCEventType == 1) {
      MCDecayType = 1;
    }
    else if (MCEventType == 4) {
      MCDecayType = 4;
    }
    else if (MCEventType == 5) {
      MCDecayType = 5;
    }
    else if (MCEventType == 6) {
      MCDecayType = 6;
      // Requires exactly two top quarks, two W bosons and two b quarks. Any other ttbar keeps code
      // 6 with tWbtWb false.
      if (Ntquarks == 2 && NWbosons == 2 && Nbquarks == 2) tWbtWb = true;
    }
    else if (MCEventType == 7) {
      // Code 10 remains when no rule below matches, which also covers events with zero or more
      // than two W bosons.
      MCDecayType = 10;
      if (NWbosons == 1 || NWbosons == 2) {
	// Rules are tried in order and the first match wins; several accept one extra lepton. Example:
	// two W bosons, two quarks, no gluons, one lepton and one neutrino give WqqWlv with code 12.
	if (NPartons == 0 && NLeptons == 2 && NNeutrinos == 2) {
	  WlvWlv = true;
	  MCDecayType = 11;
	}
	else if (NQuarks == 2 && NGluons == 0 && NLeptons == 1 && NNeutrinos == 1) {
	  WqqWlv = true;
	  MCDecayType = 12;
	}
	else if (NQuarks == 2 && NGluons == 0 && NLeptons == 2 && NNeutrinos == 1) {
	  WqqWlv = true;
	  MCDecayType = 12;
	}
	else if (NQuarks == 2 && NGluons == 1 && NLeptons == 1 && NNeutrinos == 1) {
	  WqqgWlv = true;
	  MCDecayType = 13;
	}
	else if (NQuarks == 2 && NGluons == 1 && NLeptons == 2 && NNeutrinos == 1) {
	  WqqgWlv = true;
	  MCDecayType = 13;
	}
	else if (NQuarks == 2 && NGluons >= 2 && NLeptons == 1 && NNeutrinos == 1) {
	  WqqWlv_gluons = true;
	  MCDecayType = 14;
	}
	else if (NQuarks == 2 && NGluons >= 2 && NLeptons == 2 && NNeutrinos == 1) {
	  WqqWlv_gluons = true;
	  MCDecayType = 14;
	}
	else if (NQuarks >= 3 && NGluons >= 0 && NLeptons == 1 && NNeutrinos == 1) {
	  WqqWlv_gluons = true;
	  MCDecayType = 14;
	}
	else if (NQuarks >= 3 && NGluons >= 0 && NLeptons == 2 && NNeutrinos == 1) {
	  WqqWlv_gluons = true;
	  MCDecayType = 14;
	}
	else if (NQuarks == 4 && NGluons == 0 && NLeptons == 0 && NNeutrinos == 0) {
	  // The all-hadronic rules accept one extra lepton but no neutrino.
	  WqqWqq = true;
	  MCDecayType = 15;
	}
	else if (NQuarks == 4 && NGluons == 0 && NLeptons == 1 && NNeutrinos == 0) {
	  WqqWqq = true;
	  MCDecayType = 15;
	}
	else if (NQuarks == 4 && NGluons == 1 && NLeptons == 0 && NNeutrinos == 0) {
	  WqqgWqq = true;
	  MCDecayType = 16;
	}
	else if (NQuarks == 4 && NGluons == 1 && NLeptons == 1 && NNeutrinos == 0) {
	  WqqgWqq = true;
	  MCDecayType = 16;
	}
	else if (NQuarks == 4 && NGluons >= 2 && NLeptons == 0 && NNeutrinos == 0) {
	  WqqWqq_gluons = true;
	  MCDecayType = 17;
	}
	else if (NQuarks == 4 && NGluons >= 2 && NLeptons == 1 && NNeutrinos == 0) {
	  WqqWqq_gluons = true;
	  MCDecayType = 17;
	}
	else if (NQuarks >= 5 && NGluons >= 0 && NLeptons == 0 && NNeutrinos == 0) {
	  WqqWqq_gluons = true;
	  MCDecayType = 17;
	}
	else if (NQuarks >= 5 && NGluons >= 0 && NLeptons == 1 && NNeutrinos == 0) {
	  WqqWqq_gluons = true;
	  MCDecayType = 17;
	}
	else if (NQuarks >= 6 && NGluons >= 0 && NLeptons == 0 && NNeutrinos == 0) {
	  WqqWqq_gluons = true;
	  MCDecayType = 17;
	}
	else if (NQuarks >= 6 && NGluons >= 0 && NLeptons == 1 && NNeutrinos == 0) {
	  WqqWqq_gluons = true;
	  MCDecayType = 17;
	}
      }
      // Unmatched WW events are always reported with their counts and listed by printEvent,
      // whatever the follow and print switches say.
      if (MCDecayType == 10) {
	System.out.println(" Evt #"+nEvt+
			   "  Unrecognized WW decay: "+
			   "NWbosons,NQuarks,NGluons,NLeptons,NNeutrinos = "+
			   NWbosons+", "+NQuarks+", "+NGluons+", "+
			   NLeptons+", "+NNeutrinos);
	printEvent(event);
      }
    }
    else if (MCEventType == 8) {
      // ZZ starts at 20 for unmatched events. The four-neutrino rule assigns 0, a code shared with
      // the neutrino-pair event type.
      MCDecayType = 20;
      if (NZbosons == 1 || NZbosons == 2) {
	// As for WW, the first matching rule wins. The two-neutrino branches come before the two- or
	// three-lepton ones, which come before the four-quark ones.
	if (NQuarks == 0 && NGluons == 0 && NLeptons == 0 && NNeutrinos == 4) {
	  ZvvZvv = true;
	  MCDecayType = 0;
	}
	else if (NQuarks == 0 && NGluons == 0 && NLeptons == 2 && NNeutrinos == 2) {
	  ZllZvv = true;
	  MCDecayType = 21;
	}
	else if (NQuarks == 0 && NGluons == 0 && NLeptons == 4 && NNeutrinos == 0) {
	  ZllZll = true;
	  MCDecayType = 22;
	}
	else if (NQuarks == 2 && NGluons == 0 && NLeptons == 0 && NNeutrinos == 2) {
	  ZqqZvv = true;
	  MCDecayType = 23;
	}
	else if (NQuarks == 2 && NGluons == 0 && NLeptons == 1 && NNeutrinos == 2) {
	  ZqqZvv = true;
	  MCDecayType = 23;
	}
	else if (NQuarks == 2 && NGluons == 1 && NLeptons == 0 && NNeutrinos == 2) {
	  ZqqgZvv = true;
	  MCDecayType = 24;
	}
	else if (NQuarks == 2 && NGluons == 1 && NLeptons == 1 && NNeutrinos == 2) {
	  ZqqgZvv = true;
	  MCDecayType = 24;
	}
	else if (NQuarks == 2 && NGluons >= 2 && NLeptons == 0 && NNeutrinos == 2) {
	  ZqqZvv_gluons = true;
	  MCDecayType = 25;
	}
	else if (NQuarks == 2 && NGluons >= 2 && NLeptons == 1 && NNeutrinos == 2) {
	  ZqqZvv_gluons = true;
	  MCDecayType = 25;
	}
	else if (NQuarks == 3 && NGluons >= 0 && NLeptons == 0 && NNeutrinos == 2) {
	  ZqqZvv_gluons = true;
	  MCDecayType = 25;
	}
	else if (NQuarks >= 4 && NGluons >= 0 && NLeptons == 0 && NNeutrinos == 2) {
	  ZqqZvv_gluons = true;
	  MCDecayType = 25;
	}
	else if (NQuarks >= 4 && NGluons >= 0 && NLeptons == 1 && NNeutrinos == 2) {
	  ZqqZvv_gluons = true;
	  MCDecayType = 25;
	}
	else if (NQuarks == 2 && NGluons == 0 && NLeptons == 2 && NNeutrinos == 0) {
	  ZqqZll = true;
	  MCDecayType = 26;
	}
	else if (NQuarks == 2 && NGluons == 0 && NLeptons == 3 && NNeutrinos == 0) {
	  ZqqZll = true;
	  MCDecayType = 26;
	}
	else if (NQuarks == 2 && NGluons == 1 && NLeptons == 2 && NNeutrinos == 0) {
	  ZqqgZll = true;
	  MCDecayType = 27;
	}
	else if (NQuarks == 2 && NGluons == 1 && NLeptons == 3 && NNeutrinos == 0) {
	  ZqqgZll = true;
	  MCDecayType = 27;
	}
	else if (NQuarks == 2 && NGluons >= 2 && NLeptons == 2 && NNeutrinos == 0) {
	  ZqqZll_gluons = true;
	  MCDecayType = 28;
	}
	else if (NQuarks == 2 && NGluons >= 2 && NLeptons == 3 && NNeutrinos == 0) {
	  ZqqZll_gluons = true;
	  MCDecayType = 28;
	}
	else if (NQuarks == 3 && NGluons >= 0 && NLeptons == 2 && NNeutrinos == 0) {
	  ZqqZll_gluons = true;
	  MCDecayType = 28;
	}
	else if (NQuarks == 3 && NGluons >= 0 && NLeptons == 3 && NNeutrinos == 0) {
	  ZqqZll_gluons = true;
	  MCDecayType = 28;
	}
	else if (NQuarks >= 4 && NGluons >= 0 && NLeptons == 2 && NNeutrinos == 0) {
	  ZqqZll_gluons = true;
	  MCDecayType = 28;
	}
	else if (NQuarks >= 4 && NGluons >= 0 && NLeptons == 3 && NNeutrinos == 0) {
	  ZqqZll_gluons = true;
	  MCDecayType = 28;
	}
	else if (NQuarks == 4 && NGluons == 0 && NLeptons == 0 && NNeutrinos == 0) {
	  // Plain four-quark events and four-quark events with gluons both get code 29; only the flag
	  // that is set tells them apart.
	  ZqqZqq = true;
	  MCDecayType = 29;
	}
	else if (NQuarks == 4 && NGluons == 0 && NLeptons == 1 && NNeutrinos == 0) {
	  ZqqZqq = true;
	  MCDecayType = 29;
	}
	else if (NQuarks == 4 && NGluons >= 1 && NLeptons == 0 && NNeutrinos == 0) {
	  ZqqZqq_gluons = true;
	  MCDecayType = 29;
	}
	else if (NQuarks == 4 && NGluons >= 1 && NLeptons == 1 && NNeutrinos == 0) {
	  ZqqZqq_gluons = true;
	  MCDecayType = 29;
	}
	else if (NQuarks == 5 && NGluons >= 0 && NLeptons == 0 && NNeutrinos == 0) {
	  ZqqZqq_gluons = true;
	  MCDecayType = 29;
	}
	else if (NQuarks == 5 && NGluons >= 0 && NLeptons == 1 && NNeutrinos == 0) {
	  ZqqZqq_gluons = true;
	  MCDecayType = 29;
	}
	else if (NQuarks >= 6 && NGluons >= 0 && NLeptons == 0 && NNeutrinos == 0) {
	  ZqqZqq_gluons = true;
	  MCDecayType = 29;
	}
	else if (NQuarks >= 6 && NGluons >= 0 && NLeptons == 1 && NNeutrinos == 0) {
	  ZqqZqq_gluons = true;
	  MCDecayType = 29;
	}
      }
      if (MCDecayType == 20) {
	System.out.println(" Evt #"+nEvt+
			   "  Unrecognized ZZ decay: "+
			   "NZbosons,NQuarks,NGluons,NLeptons,NNeutrinos = "+
			   NZbosons+", "+NQuarks+", "+NGluons+", "+
			   NLeptons+", "+NNeutrinos);
	printEvent(event);
      }
    }
    else if (MCEventType == 17) {
      MCDecayType = 30;
    }
    else if (MCEventType == 11) {
      MCDecayType = 31;
    }
    else if (MCEventType == 13) {
      MCDecayType = 32;
    }
    else if (MCEventType == 15) {
      MCDecayType = 33;
    }
    else {
      // Also covers unidentified events (-1), which leave MCDecayType at -1.
      System.out.println(" Evt #"+nEvt+
			 ": No decay identified for MC Event "+getEventName());
    }
    if (HMCDecay) {
      // Filled in the Decays folder entered at the top of this method.
      Histogram.find("DecayType").fill(MCDecayType);
    }
    // The message chains test the flags in a fixed order and reach printEvent only when no decay
    // flag is set.
    if (follow) {
      if (MCEventType == 6) {
	if (tWbtWb) System.out.println(" Found e+e- -> ttbar -> W b + W b");
	else System.out.println(" Found other e+e- -> ttbar");
      }
      if (MCEventType == 7) {
	if (WlvWlv) System.out.println(" Found e+e- -> W+W- -> l nu + l nu");
	else if (WqqWlv) System.out.println(" Found e+e- -> W+W- -> q qbar + l nu");
	else if (WqqWqq) System.out.println(" Found e+e- -> W+W- -> q qbar + q qbar");
	else if (WqqgWlv) System.out.println(" Found e+e- -> W+W- -> q qbar gluon + l nu");
	else if (WqqgWqq) System.out.println(" Found e+e- -> W+W- -> q qbar gluon + q qbar");
	else if (WqqWlv_gluons) System.out.println(" Found e+e- -> W+W- -> q qbar >=2 gluons + l nu");
	else if (WqqWqq_gluons) System.out.println(" Found e+e- -> W+W- -> q qbar + q qbar + >=2 gluons");
	else {
	  System.out.println(" Found other e+e- -> WW");
	  printEvent(event);
	};
      }
      if (MCEventType == 8) {
	if (ZvvZvv) System.out.println(" Found e+e- -> ZZ -> nu nubar + nu nubar");
	else if (ZllZvv) System.out.println(" Found e+e- -> ZZ -> lepton lepton + nu nubar");
	else if (ZllZll) System.out.println(" Found e+e- -> ZZ -> lepton lepton + lepton lepton");
	else if (ZqqZvv) System.out.println(" Found e+e- -> ZZ -> quark quark + nu nubar");
	else if (ZqqgZvv) System.out.println(" Found e+e- -> ZZ -> quark quark gluon + nu nubar");
	else if (ZqqZvv_gluons) System.out.println(" Found e+e- -> ZZ -> quark quark >=2 gluons + nu nubar");
	else if (ZqqZll) System.out.println(" Found e+e- -> ZZ -> quark quark + lepton lepton");
	else if (ZqqgZll) System.out.println(" Found e+e- -> ZZ -> quark quark gluon + fermion fermion");
	else if (ZqqZqq) System.out.println(" Found e+e- -> ZZ -> quark quark + quark quark");
	else if (ZqqZll_gluons) System.out.println(" Found e+e- -> ZZ -> quark quark >=2 gluons + lepton lepton");
	else if (ZqqZqq_gluons) System.out.println(" Found e+e- -> ZZ -> quark quark >=1 gluons + quark quark");
	else {
	  System.out.println(" Found other e+e- -> ZZ");
	  printEvent(event);
	};
      }
    }
    
    if (HMCDecay) {
      Histogram.find("NQuarks").fill(NQuarks);
      Histogram.find("NPartons").fill(NPartons);
      Histogram.find("NDecays").fill(NDecays);
      Histogram.find("NJets").fill(NJets);
    }
    if (follow) System.out.println("");
    if (HMCDecay) HistogramFolder.setDefaultFolder("..");

  }

  /**
   * Walks the list once to count final-state species. MCEventType is set from the first entry in
   * list order that defines it: an intermediate electron, photon, muon, tau, quark, W or Z, or a
   * final charged lepton, neutrino or B meson. Once a code is set, later entries never change it.
   */
  public void identifyEventType(LCDEvent event) {

    if (firstEvents) System.out.println("Identify event type: ");

    if (HMCPart) {
      // Generator is nested in Particles. The ".." after the loop returns to Particles, where the
      // Id histograms and NFinal are filled, and the last ".." returns to /MC.
      HistogramFolder.setDefaultFolder("Particles");
      if (HMCPart) HistogramFolder.setDefaultFolder("Generator");
    }

    int ipn = 0;
    boolean initial = true;
    int nradiated = 0;
    ParticleEnumeration mc = event.getMCParticles().particles();
    while (mc.hasMoreParticles()) {
      MCParticle particle = (MCParticle) mc.nextParticle();
      int status = particle.getStatus();
      ParticleType type = particle.getType();
      int PDGID = type.getPDGID();
      String Name = type.getName();
      double charge = type.getCharge();
      int statusCode = particle.getStatusCode();
      Particle parent = particle.getParent();
      int parentPDGID = 0;
      if (parent != null) parentPDGID = parent.getType().getPDGID();
      double E = particle.getEnergy();
      double mass = particle.getMass();

      // Filled for every entry, including documentation and intermediate ones.
      if (HMCPart) Histogram.find("Part mass").fill(mass);
     
      if (debug && ipn<MaxPrtPart) {
	System.out.println(" Particle #"+ipn+"\t code = "+StatusCode[statusCode]+
			   "\t PDG Id "+PDGID+
			   "\t Name = "+Name+"\t parent = "+parentPDGID);
      }
      // Status 8 entries are handled apart from their status code. One named HepEvt reports its
      // energy; the others are primaries that are only printed.
      if (status == 8) {
	if ("HepEvt".equals(Name)) {
	  if (first || firstEvents) System.out.println("  HepEvt energy = "+E);
	  if (HMCPart) Histogram.find("HepEvt E").fill(E);
	}
	else if (printPrimary && nPrtPrimary > 0) {
	  System.out.println(" Primary particle: ");
	  System.out.println("  mass = "+mass+"\t PDG Id "+PDGID+
                                   "\t Name = "+Name);
	  nPrtPrimary--;
	}
      }
      else if (statusCode == 3) {
	if (printDocumentation && nPrtDocumentation > 0) {
	  System.out.println(" Documentation: ");
	  System.out.println("  mass = "+mass+"\t PDG Id "+PDGID+
                                   "\t Name = "+Name);
	  nPrtDocumentation--;
	}
      }
      else if (initial && Math.abs(PDGID) == 11 && (parentPDGID == 99999999 ||
						    parentPDGID == PDGID ||
						    parentPDGID == 22)) {
	// Initial electrons matching the radiation pattern are skipped for counting, and initial stays
	// true for the whole loop here. All first_* flags start false, so these messages appear only
	// after a flag is set true.
	if (first_radiation) {
	  System.out.println("  "+Name+" radiated ");
	  first_radiation = false;
	}
      }
      else if (statusCode != 2 && status != 1) {
	// Entries that are neither intermediate by status code nor status 1 land here. They are final
	// when their status code is 1 and otherwise unaccounted.
	if (statusCode == 1) {          // Final state particle
	  NFinal++;
	  FinalEnergy += E;
	  double Zf = particle.getCalorimeterEntryZ();
	  if (PDGID == 22) {                 // Photon
	    NPhotons++;
	  }
	  else if (Math.abs(PDGID) == 11 || Math.abs(PDGID) == 13 || // Leptons
		   Math.abs(PDGID) == 15) {
	    if (Math.abs(PDGID) == 11) NElectrons++;
	    else if (Math.abs(PDGID) == 13) NMuons++;
	    else if (Math.abs(PDGID) == 15) NTaus++;
	    // A final lepton sets the type only when no earlier entry did. It gives codes 11, 13 or 15
	    // and marks the event QED.
	    if (MCEventType == -1) {
	      if (Math.abs(PDGID) == 11) {
		MCEventType = 11;
		NBhabha++;
		if (first_Bhabha) {
		  System.out.println(" Bhabha event: \t\t\t Event #"+nEvt);
		  first_Bhabha = false;
		}
	      }
	      if (Math.abs(PDGID) == 13) {
		MCEventType = 13;
		NMuPair++;
		if (first_MuPair) {
		  System.out.println(" MuPair event: \t\t\t Event #"+nEvt);
		  first_MuPair = false;
		}
	      }
	      if (Math.abs(PDGID) == 15) {
		MCEventType = 15;
		NTau++;
		if (first_Tau) {
		  System.out.println(" Tau event: \t\t\t Event #"+nEvt);
		  first_Tau = false;
		}
	      }
	      QED = true;
	      NQED++;
	    }
	  }
	  else if (Math.abs(PDGID) == 12 || Math.abs(PDGID) == 14 ||    // Neutrinos
		   Math.abs(PDGID) == 16) {
	    // A neutrino final state sets code 10 and always prints a one-line notice, whatever the
	    // first_* flags say.
	    if (MCEventType == -1) {
	      MCEventType = 10;
	      NNuNubar++;
	      System.out.println(" NuNubar event: \t\t\t Event #"+nEvt);
	      if (print_vvbar && NNuNubar <= NPrt_vvbar) {
		printEvent(event);
	      }
	    }
	  }
	  else if (PDGID == 111) NPiZeros++;                 // Pi0
	  else if (Math.abs(PDGID) == 211) NPions++;         // Pion
	  else if (Math.abs(PDGID) == 321) NKaons++;         // Kaon
	  else if (PDGID == 310) NKshorts++;                 // KShort
	  else if (PDGID == 130) NKlongs++;                  // KLong
	  else if (500 <= Math.abs(PDGID) && Math.abs(PDGID) <= 599) { // B meson
	    // B mesons are counted from the 500 to 599 range. The first one seen in an untyped event
	    // makes it bbbar.
	    if (Math.abs(PDGID) == 521) NBs++;
	    else if (Math.abs(PDGID) == 523) NBstars++;
	    else if (Math.abs(PDGID) == 513) NBstar0s++;
	    else if (Math.abs(PDGID) == 533) NB_s++;
	    else System.out.println(" Other 500-599 particle w/ PDGID = "+PDGID);
	    if (MCEventType == -1) {
	      MCEventType = 5;
	      qqbar = true;
	      Nbbbar++;
	      Nqqbar++;
	      if (first_bbbar) {
		System.out.println(" First bbbar event: ");
		first_bbbar = false;
	      }
	    }
	  }
	  else if (Math.abs(PDGID) == 2212) NProtons++;      // proton
	  else if (Math.abs(PDGID) == 2112) NNeutrons++;     // neutron
	  else if (Math.abs(PDGID) == 3122) NLambdas++;      // Lambda
	  else if (Math.abs(PDGID) == 3322) NXis++;          // Xi
	  else if (Math.abs(PDGID) == 10002) NDeuterons++;   // deuteron
	  else if (Math.abs(PDGID) == 10003) NTritons++;     // triton
	  else if (Math.abs(PDGID) == 20001) NAlphas++;      // alpha
	  else {
	    // Unlisted final ids fill "new PDGID", so unexpected species show up in the histograms.
	    NOthers++;
	    if (HMCPart) Histogram.find("new PDGID").fill(PDGID);
	    if (printOther && nPrtOther > 0) {
	      System.out.println(" Other final state particle: ");
	      System.out.println("  mass = "+mass+"\t PDGID "+PDGID+
				 "\t Name = "+Name);
	      nPrtOther--;
	    }
	  }
	}
	else {
	  if (HMCPart) Histogram.find("Unaccounted PDGID").fill(PDGID);
	  if (printUnaccounted && nPrtUnaccounted > 0) {
	    System.out.println(" Other Unaccounted particle: \t\t statusCode = "+
			       StatusCode[statusCode]);
	    System.out.println("  mass = "+mass+"\t PDGID "+PDGID+
			       "\t Name = "+Name);
	    nPrtUnaccounted--;
	  }
	}
      }
      else {  // Intermediate particle
	// Once the event type is known, intermediates only trigger one-time messages and the NStrange,
	// NCharmed and NBs counters. Leptons, photons, pi0, K0 and rho0 pass silently.
	NDecayed++;
	if (MCEventType != -1) {
	  if (PDGID == 22 || 
	      Math.abs(PDGID) == 11 || 
	      Math.abs(PDGID) == 13 || 
	      Math.abs(PDGID) == 15 || 
	      Math.abs(PDGID) == 12 || 
	      Math.abs(PDGID) == 14 || 
	      Math.abs(PDGID) == 16 ||
	      PDGID == 111 || 
	      PDGID == 311 || 
	      PDGID == 113) { // Leptons, photon, pi0, K0 or rho0
	  }
	  else if (Math.abs(PDGID) == 1 || Math.abs(PDGID) == 2 || 
		   Math.abs(PDGID) == 3) {       // uds quark
	    if (first_uds) {System.out.println("  u,d or s quark decayed "); first_uds = false;};
	  }
	  else if (Math.abs(PDGID) == 4) {       // c quark
	    if (first_cquark) {System.out.println("  c decayed "); first_cquark = false;};
	  }
	  else if (Math.abs(PDGID) == 5) {       // b quark
	    if (first_bquark) {System.out.println("  b decayed "); first_bquark = false;};
	  }
	  else if (Math.abs(PDGID) == 6) {       // t quark
	    if (first_tquark) {System.out.println("  t decayed "); first_tquark = false;};
	  }
	  else if (PDGID == 21) {                // Gluon
	    if (first_gluon) {System.out.println("  intermediate gluon "); first_gluon = false;};
	  }
	  else if (PDGID == 123456789) {         // string
	    if (first_string) {System.out.println("  intermediate string "); first_string = false;};
	  }
	  else if (Math.abs(PDGID) == 24) {      // W
	    if (first_Wboson) {System.out.println("  W decayed "); first_Wboson = false;};
	  }
	  else if (PDGID == 23) {                // Z
	    if (first_Zboson) {System.out.println("  Z decayed "); first_Zboson = false;};
	  }
	  else if (PDGID == 130) {               // K0Long
	    NStrange++;
	    if (first_Strange) {System.out.println("  K0 long decayed ??? "); first_Strange = false;};
	  }
	  else if ((100 < Math.abs(PDGID) && Math.abs(PDGID) < 199) ||  // Light mesons
		   (200 < Math.abs(PDGID) && Math.abs(PDGID) < 299)) {
	  }
	  else if (300 < Math.abs(PDGID) && Math.abs(PDGID) < 399) { // Strange meson
	    NStrange++;
	    if (first_Strange) {System.out.println("  Strange meson decayed ");first_Strange = false;};
	  }
	  else if (400 < Math.abs(PDGID) && Math.abs(PDGID) < 499) { // Charmed meson
	    NCharmed++;
	    if (first_Charm) {System.out.println("  Charmed meson decayed ");first_Charm = false;};
	  }
	  else if (500 < Math.abs(PDGID) && Math.abs(PDGID) < 599) { // B meson
	    NBs++;
	    if (first_Bmeson) {System.out.println("  B meson decayed ");first_Bmeson = false;};
	  }
	  else if ((1000 < Math.abs(PDGID) && Math.abs(PDGID) < 1999) || // Baryons
		   (2000 < Math.abs(PDGID) && Math.abs(PDGID) < 2999) ||
		   (3000 < Math.abs(PDGID) && Math.abs(PDGID) < 3999) ||
		   (4000 < Math.abs(PDGID) && Math.abs(PDGID) < 4999) ||
		   (5000 < Math.abs(PDGID) && Math.abs(PDGID) < 5999)
		   ) {
	  }
	  else if (printDecayed && nPrtDecayed > 0) {
	    System.out.println(" Decayed particle: ");
	    System.out.println("  mass = "+mass+"\t PDGID "+PDGID+
			       "\t Name = "+Name);
	    nPrtDecayed--;
	  }
	}
	else {
	  // With no type yet, the first intermediate electron, photon, muon, tau, quark, W or Z
	  // decides it. Example: electrons matching the radiation pattern are skipped above, so in a
	  // list with a W+, a W- and then quarks, the W+ sets code 7 and the later quarks do not make
	  // it qqbar.
	  if (Math.abs(PDGID) == 11) {         // Electron
	    MCEventType = 11;
	    QED = true;
	    NBhabha++;
	    NQED++;
	    if (first_Bhabha) {
	      System.out.println(" First Bhabha event: \t\t\t Event #"+nEvt);
	      first_Bhabha = false;
	    }
	  }
	  else if (PDGID == 22) {               // Photon
	    MCEventType = 17;
	    QED = true;
	    NGamGam++;
	    NQED++;
	    if (first_GamGam) {
	      System.out.println(" First e+e- => Gamma Gamma event: \t\t\t Event #"+nEvt);
	      first_GamGam = false;
	    }
	  }
	  else if (Math.abs(PDGID) == 13) {    // Muon
	    MCEventType = 13;
	    QED = true;
	    NMuPair++;
	    NQED++;
	    if (first_MuPair) {
	      System.out.println(" First MuPair event: \t\t\t Event #"+nEvt);
	      first_MuPair = false;
	    }
	  }
	  else if (Math.abs(PDGID) == 15) {    // Tau
	    MCEventType = 15;
	    QED = true;
	    NTau++;
	    NQED++;
	    if (first_Tau) {
	      System.out.println(" First Tau event: \t\t\t Event #"+nEvt);
	      first_Tau = false;
	    }
	  }
	  else if (Math.abs(PDGID) == 1 || Math.abs(PDGID) == 2 || 
		   Math.abs(PDGID) == 3) {       // uds quark
	    MCEventType = 1;
	    qqbar = true;
	    Nuds++;
	    Nqqbar++;
	    if (first_uds) {
	      System.out.println(" First uds qqbar event: \t\t\t Event #"+nEvt);
	      first_uds = false;
	    }
	  }
	  else if (Math.abs(PDGID) == 4) {       // c quark
	    MCEventType = 4;
	    qqbar = true;
	    Nccbar++;
	    Nqqbar++;
	    if (first_ccbar) {
	      System.out.println(" First ccbar event: ");
	      first_ccbar = false;
	    }
	  }
	  else if (Math.abs(PDGID) == 5) {       // b quark
	    MCEventType = 5;
	    qqbar = true;
	    Nbbbar++;
	    Nqqbar++;
	    if (first_bbbar) {
	      System.out.println(" First bbbar event: \t\t\t Event #"+nEvt);
	      first_bbbar = false;
	    }
	  }
	  else if (Math.abs(PDGID) == 6) {       // t quark
	    MCEventType = 6;
	    qqbar = true;
	    Nttbar++;
	    Nqqbar++;
	    if (first_ttbar) {
	      System.out.println(" First ttbar event: \t\t\t Event #"+nEvt);
	      first_ttbar = false;
	    }
	    // ttbar, WW and ZZ events are listed here only while their run count is within the print
	    // cap.
	    if (print_ttbar && Nttbar <= NPrt_ttbar) {
	      printEvent(event);
	    }
	  }
	  else if (Math.abs(PDGID) == 24) {      // WW
	    MCEventType = 7;
	    ElectroWeak = true;
	    NWW++;
	    NEW++;
	    if (first_WW) {
	      System.out.println(" First W+W- event: \t\t\t Event #"+nEvt);
	      first_WW = false;
	    }
	    if (print_WW && NWW <= NPrt_WW) {
	      printEvent(event);
	    }
	  }
	  else if (PDGID == 23) {                // ZZ
	    MCEventType = 8;
	    ElectroWeak = true;
	    NZZ++;
	    NEW++;
	    if (first_ZZ) {
	      System.out.println(" First ZZ event: \t\t\t Event #"+nEvt);
	      first_ZZ = false;
	    }
	    if (print_ZZ && NZZ <= NPrt_ZZ) {
	      printEvent(event);
	    }
	  }
	}
      }
      ipn++;
    }
    if (debug && ipn >= MaxPrtPart) System.out.println(" ...");
    if (HMCPart) {
      HistogramFolder.setDefaultFolder("..");
      if (HId) {
	HistogramFolder.setDefaultFolder("Id");
	Histogram.find("Event Type").fill(MCEventType);
	Histogram.find("NLeptons").fill(NLeptons);
	Histogram.find("NNeutrinos").fill(NNeutrinos);
	Histogram.find("Nbquarks").fill(Nbquarks);
	Histogram.find("Ntquarks").fill(Ntquarks);
	Histogram.find("NWbosons").fill(NWbosons);
	Histogram.find("NZbosons").fill(NZbosons);
	Histogram.find("NPhotons").fill(NPhotons);
	Histogram.find("NElectrons").fill(NElectrons);
	Histogram.find("NMuons").fill(NMuons);
	Histogram.find("NPions").fill(NPions);
	Histogram.find("NPiZeros").fill(NPiZeros);
	Histogram.find("NKaons").fill(NKaons);
	Histogram.find("NKshorts").fill(NKshorts);
	Histogram.find("NKlongs").fill(NKlongs);
	Histogram.find("NBs").fill(NBs);
	Histogram.find("NB0s").fill(NB0s);
	Histogram.find("NBstars").fill(NBstars);
	Histogram.find("NBstar0s").fill(NBstar0s);
	Histogram.find("NB_s").fill(NB_s);
	Histogram.find("NOthers").fill(NOthers);
	HistogramFolder.setDefaultFolder("..");
      }
    }
    if (HMCPart) {
      Histogram.find("NFinal").fill(NFinal);
      Histogram.find("FinalEnergy").fill(FinalEnergy);
      HistogramFolder.setDefaultFolder("..");
    }

  }

  /**
   * Prints a compact listing of the particle table, labelling each entry as documentation, parton,
   * radiated, primary, decayed or final. Long runs of shower, radiation, fragmentation and decay
   * entries are cut by per-category caps, and MaxPrtPart caps the total number of lines.
   */
  public void printEvent(LCDEvent event) {
    System.out.print("\nPrint event: \t\t\t Event #"+nEvt );
    if (MCEventType == 6) System.out.println("\t ttbar event #"+Nttbar);
    else if (MCEventType == 7) System.out.println("\t WW event #"+NWW);
    else if (MCEventType == 8) System.out.println("\t ZZ event #"+NZZ);
    else if (!first) System.out.println( "\t "+getEventName()+" event");
    else System.out.println("");
     
    int ipn = 0;
    int nprt = 0;
    int prev = -1;
    boolean initial = true;
    int nradiated = 0;
    boolean split = false;
    int splitPDGID = 0;
    int nsplit = 0;
    boolean independent = true;
    boolean fragment = false;
    int nfrag = 0;
    boolean decay = false;
    int ndecay = 0;
    boolean next = false;
    ParticleEnumeration mc = event.getMCParticles().particles();
    while (mc.hasMoreParticles()) {
      MCParticle particle = (MCParticle) mc.nextParticle();
      int status = particle.getStatus();
      ParticleType type = particle.getType();
      int PDGID = type.getPDGID();
      String Name = type.getName();
      double charge = type.getCharge();
      int statusCode = particle.getStatusCode();
      Particle parent = particle.getParent();
      int parentPDGID = 0;
      if (parent != null) parentPDGID = parent.getType().getPDGID();
      double E = particle.getEnergy();
      double mass = particle.getMass();

      // Gluons are never suppressed as repeats here, unlike in identifyDecays.
      if (PDGID != prev || split || PDGID == 21) {
	boolean Lsplit = 
	      split && 
	      (
	       PDGID == 21 ||
	       PDGID == splitPDGID ||
	       PDGID == 123456789);
	// Radiation is narrower here than in identifyDecays: only electrons whose parent is a photon,
	// while initial is true.
	boolean Lradiated = initial && Math.abs(PDGID) == 11 && parentPDGID == 22;
	// Primary means the parent id is 99999999, or both the entry and its parent are fundamental
	// and not photons.
	boolean Lprimary = parentPDGID == 99999999 ||
	  ((Math.abs(PDGID) < 100 && PDGID != 22) && 
	   (Math.abs(parentPDGID) < 100 && parentPDGID != 22)); 
	boolean Ldecayed = statusCode == 2 || status == 1;
	// Radiated and parton entries print while their own counts are below their caps. Other entries
	// print when primary, or while both the fragmentation and decay counts are below theirs. next
	// forces the entry after an intermediate neutrino to print.
	boolean Lprint = 
	  (Lradiated && nradiated < MaxPrtRadiated) ||
	  (Lsplit && nsplit<MaxPrtSplit) ||
	    (!Lsplit && !Lradiated && 
	     (
	      Lprimary ||
	      (nfrag<MaxPrtFrag && ndecay < MaxPrtDecay)
	      )
	    );
	Lprint = Lprint || next;
	if (nprt<MaxPrtPart && Lprint) {
	  System.out.print(" Particle #"+ipn);
	  if (statusCode == 3) System.out.print("\t Documentation");
	  else if (Lsplit) System.out.print("\t Parton   ");
	  else if (Lradiated) System.out.print("\t Radiated ");
	  else if (Lprimary) System.out.print("\t Primary  ");
	  else if (Ldecayed) System.out.print("\t Decayed  ");
	  else System.out.print("\t Final    ");
	  System.out.println("\t code = "+
			      StatusCode[statusCode]+
			      "\t PDG Id "+PDGID+
			      "\t Name = "+Name+"\t parent = "+parentPDGID);
	  nprt++;
	  next = false;
	}
	  
	// Status code 3 entries named HepEvt print their energy when nonzero and reset PDGID, so
	// repeat detection starts fresh. Other documentation entries are printed in full.
	if (statusCode == 3) {
	  if ("HepEvt".equals(Name)) {
	    if (E != 0.0) System.out.println(" HepEvt energy = "+E);
	    PDGID = 0;
	  }
	  else {
	    System.out.println(" Initial state particle: (#"+ipn + ")  statusCode = " +
			       StatusCode[statusCode]+"\n"+
			       "  mass = "+mass+"\t PDG Id "+PDGID+
			       "\t Name = "+Name);
	  }
	}
	else if (parentPDGID == 99999999 && (Math.abs(PDGID) == 11 ||
						  PDGID == 22)) {
	}
	else if (Lradiated) {
	  nradiated++;
	  if (nradiated == MaxPrtRadiated) System.out.println(" ...");
	}
	else if (Lsplit) {
	  nsplit++;
	  if (nsplit == MaxPrtSplit) System.out.println(" ...");
	}
	else if (Math.abs(PDGID) <= 100 && PDGID != 22) {  // Fundamental particle
	  // Intermediate fundamental entries reset the fragmentation and decay state and reopen it for
	  // partons or for muons and taus, as identifyDecays does. Neutrinos set next instead.
	  if (statusCode == 2 || status == 1) {   // Intermediate particle
	    if (nprt < MaxPrtPart && Math.abs(PDGID) < 100 && PDGID != 22) {
	      split = false;
	      fragment = false;
	      nfrag = 0;
	      decay = false;
	      ndecay = 0;
	      if (Math.abs(PDGID) == 24 || Math.abs(PDGID) == 23) {  // WZ
	      }
	      else if (Math.abs(PDGID) == 6) {         // Top quark
		split = true;
		splitPDGID = PDGID;
		fragment = true;
	      }
	      else if (Math.abs(PDGID) == 5) {       // b quark
		split = true;
		splitPDGID = PDGID;
		fragment = true;
	      }
	      else if (Math.abs(PDGID) <= 4) {       // c or light quark
		split = true;
		splitPDGID = PDGID;
		fragment = true;
	      }
	      else if (PDGID == 21) {                // Gluon
		split = true;
		splitPDGID = PDGID;
		fragment = true;
	      }
	      else if (PDGID == 123456789) {         // string
		split = true;
		splitPDGID = PDGID;
		fragment = true;
	      }
	      else if (Math.abs(PDGID) == 11) {      // Electron
	      }
	      else if (Math.abs(PDGID) == 13 || Math.abs(PDGID) == 15) { // Muon or tau
		decay = true;
	      }
	      else if (Math.abs(PDGID) == 12 || Math.abs(PDGID) == 14 ||  // Neutrinos
		       Math.abs(PDGID) == 16) {
		next = true;
	      }
	    }
	  }
	  else if (statusCode == 1) {             // Final state particle
	    // The first final fundamental particle ends the initial-state stage, so later electrons
	    // are no longer tagged as radiated.
	    initial = false;
	    nradiated = 0;
	    // Only a final lepton or neutrino that follows a fundamental entry can close fragmentation
	    // or decay; the parent tests are similar to those in identifyDecays.
	    if (nprt < MaxPrtPart && Math.abs(prev) < 100 && prev != 22) {
	      if (Math.abs(PDGID) == 11 || Math.abs(PDGID) == 13 ||
		  Math.abs(PDGID) == 15) {          // Lepton
		if (Math.abs(parentPDGID) < 100 && parentPDGID != 22 &&
		    Math.abs(parentPDGID) != 13 && Math.abs(parentPDGID) != 15) {
		  fragment = false;
		  nfrag = 0;
		  decay = false;
		  ndecay = 0;
		}
	      }
	      else if ((Math.abs(PDGID) == 12 || Math.abs(PDGID) == 14 ||
			Math.abs(PDGID) == 16) &&   // Neutrinos
		       Math.abs(parentPDGID) < 100 &&
		       Math.abs(parentPDGID) != 13 && Math.abs(parentPDGID) != 15) {
		fragment = false;
		nfrag = 0;
		decay = false;
		ndecay = 0;
	      }
	    }
	  }
	  else if (nprt < MaxPrtPart) {
	    System.out.println(" Other Unaccounted particle: \t\t statusCode = "+
			       StatusCode[statusCode]);
	    System.out.println("  mass = "+mass+"\t PDGID "+PDGID+
			       "\t Name = "+Name);
	  }
	}
	else if (decay) {
	  // Non-fundamental entries advance the open decay or fragmentation count, so those caps cut
	  // the listing. Only the first other secondary in the life of the instance is printed.
	  ndecay++;
	  if (ndecay == MaxPrtDecay) System.out.println(" D...");
	}
	else if (fragment) {
	  nfrag++;
	  if (nfrag == MaxPrtFrag) System.out.println(" ...");
	}
	else {
	  if (firstOtherSecondary) System.out.println("  Other secondary particle  PDGID = "+PDGID+
				   "\t Name = "+Name+
				   "\t parent = "+parentPDGID);
	  firstOtherSecondary = false;
	}
      }
      prev = PDGID;
      ipn++;
    }

    // "E..." marks that the overall line cap, not a category cap, ended the listing.
    if (nprt == MaxPrtPart && nradiated < MaxPrtRadiated &&
	nsplit<MaxPrtSplit && nfrag<MaxPrtFrag && ndecay < MaxPrtDecay) 
	System.out.println(" E...");

  }

  public void summarize() {

    // The summary prints for the first in-range event, while firstEvents holds, and for every
    // event whose type stays -1, so unidentified events are always reported.
    if (first || firstEvents || MCEventType == -1) {

      System.out.println("\n Monte Carlo summary: \t\t\t\t MCEventType = "+MCEventType+
			 "\t "+getEventName()+" event");
      System.out.println("  Number of particles = "+NParticles);
      System.out.println("  Number of leptons (electrons,muons,taus) = "+
			 NLeptons+" ("+NElectrons+","+NMuons+","+NTaus+")");
      if (NDeuterons != 0 || NTritons != 0)
	System.out.println("   (including "+
			   NDeuterons+" deuterons and "+
			   NTritons+" tritons)");
      System.out.println("");
      System.out.println("  Number of final state particles = "+NFinal);
      System.out.println("  Number of charged tracks,prongs = "+
			 NTracks+", "+NProngs);
      System.out.println("  Number of pion,kaons,protons = "+
			 NFoundPions+","+ NFoundKaons+","+NFoundProtons);
      System.out.println("  Number of electrons,muons = "+
			 NFoundElectrons+","+NFoundMuons);
      System.out.println("  Number of other charged particles found (NBs,NB*s) = "+
			 NOtherChargedFound+" ("+NFoundBs+","+NFoundBstars+")");
      if (NFoundDeuterons != 0 || NFoundTritons != 0 || NFoundAlphas != 0) {
	System.out.println("   (including "+
			   NFoundDeuterons+" deuterons, "+
			   NFoundTritons+" tritons and "+
			   NFoundAlphas+" alphas)");
      }
      System.out.println("  Number of neutrals = "+NNeutrals);
      System.out.println("  Number of photons = "+NFoundPhotons);
      System.out.println("  Number of neutral hadrons: Klongs,Neutrons = "+
			 NFoundKlongs+", "+NFoundNeutrons);
      System.out.println("  Number of neutrinos = "+NFoundNeutrinos);
      System.out.println("  Number of other particles found (NB0s,NB*0s,NB_s,NKshorts,NLambdas) = "+
			 NOthersFound+" ("+NFoundB0s+","+NFoundBstar0s+","+NFoundB_s+","+
			 NFoundKshorts+","+NFoundLambdas+")");
      System.out.println("");
    }
  }

  /**
   * Clears per-event flags and counters before each event. Run totals such as NBhabha, NWW and
   * NQED are left alone.
   */
  private void initializeEvent() {
    MCDecayType = -1;
    MCEventType = -1;

    TwoPhoton = false;
    qqbar = false;
    ElectroWeak = false;
    QED = false;
    
    tWbtWb = false;
    WqqWqq_gluons = false;
    WqqgWqq = false;
    WqqWqq = false;
    WqqWlv_gluons = false;
    WqqgWlv = false;
    WqqWlv = false;
    WlvWlv = false;
    
    ZqqZqq_gluons = false;
    ZqqZll_gluons = false;
    ZqqZqq = false;
    ZqqgZll = false;
    ZqqZll = false;
    ZqqZvv_gluons = false;
    ZqqgZvv = false;
    ZqqZvv = false;
    ZllZll = false;
    ZllZvv = false;
    ZvvZvv = false;
    
    NPrimary = 0;
    NFinal = 0;
    FinalEnergy = 0;
    NDecayed = 0;
    NZbosons = 0;
    NWbosons = 0;
    NNeutrinos = 0;
    NLeptons = 0;
    NPartons = 0;
    Ntquarks = 0;
    Nbquarks = 0;
    Ncquarks = 0;
    Nlight = 0;
    NQuarks = 0;
    NStrings = 0;
    NGluons = 0;
    // Start at -1 because identifyDecays increments them before creating each jet or decay and
    // uses them as the index of the open one.
    NJets = -1;
    NDecays = -1;
    NBaryons = 0;
    NMesons = 0;
    NPiZeros = 0;
    NPions = 0;
    NMuons = 0;
    NElectrons = 0;
    NPhotons = 0;
    NKlongs = 0;
    NKshorts = 0;
    NKaons = 0;
    NStrange = 0;
    NUpsilons = 0;
    NB_s = 0;
    NBstar0s = 0;
    NBstars = 0;
    NB0s = 0;
    NBs = 0;
    NPsis = 0;
    NCharmed = 0;
    NTaus = 0;
    NAlphas = 0;
    NTritons = 0;
    NDeuterons = 0;
    NXis = 0;
    NLambdas = 0;
    NNeutrons = 0;
    NProtons = 0;

    NProngs = 0;
    NTracks = 0;
    ChEnergy = 0.0;
    NOthers = 0;
    NNeutrals = 0;
    MissingEnergy = 0.0;
    NeutralEnergy = 0.0;
    NFoundProtons = 0;
    NFoundKaons = 0;
    NFoundPions = 0;
    NFoundMuons = 0;
    NFoundElectrons = 0;
    NFoundBstars = 0;
    NFoundBs = 0;
    NOtherChargedFound = 0;
    NFoundAlphas = 0;
    NFoundTritons = 0;
    NFoundDeuterons = 0;
    OtherChEnergy = 0.0;
    NFoundNeutrinos = 0;
    NFoundNeutrons = 0;
    NFoundKlongs = 0;
    NFoundPhotons = 0;
    NOthersFound = 0;
    NFoundB_s = 0;
    NFoundBstar0s = 0;
    NFoundB0s = 0;
    NFoundLambdas = 0;
    NFoundKshorts = 0;
    OtherEnergy = 0.0;
    NeutralHadronEnergy = 0.0;
    PhotonEnergy = 0.0;
      
    NHadClusters = 0;
    NEMClusters = 0;
    NClusters = 0;

    HCalEnergy = 0.0;  
    ECalEnergy = 0.0;  
    CalEnergy  = 0.0;  
    HCalCorEnergy = 0.0;  
    ECalCorEnergy = 0.0;  
    TotalEnergy= 0.0;  

    Unknown = false;
  }
  
  /**
   * Indexed by MCDecayType, so its order must match the codes identifyDecays assigns. Codes 10 and
   * 20 mark WW and ZZ events no rule matched; the entries named only by their number are never
   * assigned.
   */
  String[] DecayName = {"vvbar or ZZ->vvvv",  // 0
			"uds",                // 1
			"2",                  // 2
			"3", 
			"ccbar",              // 4
			"bbbar",              // 5
			"ttbar",              // 6
			"7", 
			"8", 
			"9", 
			"WW->10",             // 10
			"WW->lvlv",           // 11
			"WW->qqlv",           // 12
			"WW->qqglv",          // 13
			"WW->qqlv+gluons",    // 14         
			"WW->qqqq",           // 15
			"WW->qqgqq",          // 16
			"WW->qqqq+gluons",    // 17
			"WW->18",            // 18
			"WW->19",            // 19
			"ZZ->20",            // 20          
			"ZZ->llvv",	     // 21
			"ZZ->llll",          // 22
			"ZZ->qqvv",          // 23
			"ZZ->qqgvv",         // 24
			"ZZ->qqvv+gluons",   // 25
			"ZZ->qqll",          // 26
			"ZZ->qqgll",         // 27
			"ZZ->qqll+gluons",   // 28
			"ZZ->qqqq(gluons)",  // 29
			"Gamma Gamma",       // 30
			"Bhabha",            // 31
			"MuPair",            // 32
			"Tau",               // 33
			"34", 
			"35", 
			"36", 
			"37", 
			"38", 
			"39"  // 39
  };

  /**
   * first is cleared after the first in-range event. firstEvents is cleared once an in-range event
   * numbered 2 or more finishes. Both gate trace printing.
   */
  boolean first = true;
  boolean firstEvents = true;
  /**
   * One-time message switches, each turning itself off after printing. All start false, so their
   * messages appear only after one is set true.
   */
  boolean first_Bhabha = false, first_GamGam = false, first_MuPair = false, 
    first_Tau = false, first_NuNubar = false, first_uds = false, 
    first_ccbar = false, first_bbbar = false, first_ttbar = false, 
    first_WW = false, first_ZZ = false, first_radiation = false, 
    first_TwoPhoton = false, first_Wboson = false, first_Zboson = false,
    first_cquark = false, first_bquark = false, first_tquark = false, 
    first_gluon = false, first_string = false, first_Strange = false, 
    first_Charm = false, first_Bmeson = false;

  // Print event info and debug stuff
  boolean printMCPart = true;
  /**
   * firstOtherSecondary is cleared by the first other-secondary entry printEvent meets, so that
   * message appears once per instance.
   */
  boolean firstPRIMARY = false, firstDECAYED = false, firstFINAL = false,
    firstOtherSecondary = true;
  public static String[] StatusCode = new String[4];
  /**
   * Traces every identifyDecays call until process clears it after the second event.
   */
  boolean followIdentifyDecays = true;
  boolean printPrimary = false;
  /**
   * Each nPrt budget is decremented per printed particle, so a value of 1 prints one particle of
   * that kind once its switch is on. nPrtOther is shared by identifyEventType and
   * findFinalParticles, so one budget covers both.
   */
  int nPrtPrimary = 1;
  boolean printDocumentation = false;
  int nPrtDocumentation = 1;
  boolean printDecayed = false;
  int nPrtDecayed = 1;
  boolean printFinal = false;
  int nPrtFinal = 1;
  boolean printUnaccounted = false;
  int nPrtUnaccounted = 1;
  boolean printOther = false;
  int nPrtOther = 1;
  boolean printCharged = false;
  boolean printNeutral = false;
  boolean print_ttbar = false;
  boolean print_WW = true;
  boolean print_ZZ = false;
  boolean print_vvbar = false;
  int NPrt_vvbar = 0;
  boolean debug = false;
  int nEvt = 0;
  int MaxPrtPart = 25;          // Print summary of # MC particles in MonteCarlo
  /**
   * Per-category print caps shared by identifyDecays and printEvent for radiated, shower,
   * fragmentation and decay entries.
   */
  int MaxPrtRadiated = 2;
  int MaxPrtSplit = 2;
  int MaxPrtFrag = 5;
  int MaxPrtDecay = 5;

  /**
   * The literal 10 in the bounds checks must stay equal to these sizes.
   */
  MCParticle [] Wboson = new MCParticle [10];
  MCParticle [] Zboson = new MCParticle [10];
  MCParticle [] tQuark = new MCParticle [10];
  MCParticle [] bQuark = new MCParticle [10];
  MCParticle [] cQuark = new MCParticle [10];

  /**
   * These sizes bound both the arrays and the counters that index them, except NJets and NDecays,
   * which keep counting past the array size.
   */
  final int MaxPartons = 10;
  // Primary partons before fragmentation
  MCParticle [] Parton = new MCParticle [MaxPartons];

  final int MaxLeptons = 10;
  // Primary leptons
  MCParticle [] Lepton = new MCParticle [MaxLeptons];

  final int MaxNeutrinos = 10;
  // Primary neutrinos
  MCParticle [] Neutrino = new MCParticle [MaxNeutrinos];

  // Decays identified
  final int MaxDecays = 10;
  MCDecay [] Decay = new MCDecay [MaxDecays];

  // Jets after hadronization
  final int MaxJets = 10;
  MCJet[] Jet = new MCJet[MaxJets];

  // Leading charged particles
  MCParticle [] P;

  /**
   * Reset to -1 at the start of each findFinalParticles call, and left at -1 when no prong fills
   * the slot.
   */
  int ipmax, ipnext;

}
