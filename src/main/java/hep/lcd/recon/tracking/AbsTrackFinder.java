package hep.lcd.recon.tracking;

import hep.analysis.Histogram;
import hep.analysis.HistogramFolder;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MCParticle;

import java.text.DecimalFormat;

/**
 * An abstract base class for track finding in a tracker.
 * It handles communication with the particular tracker and a track fitter.
 * It is responsible for printout and histogramming.
 *
 * @invariant Tracker and its Specifications are obtained once
 * @invariant arrays trackPar[j][i] and itra[j][k] are allocated once
 * 			  itra[j] = {n, i1, i2, i3, ...}
 *            n - number of hits on track, i1, ... - hit numbers on track
 *
 */

public abstract class AbsTrackFinder implements TrackFinder {

    public String Finder = "Undefined";     // Name to Identify tracking finding strategy

    public Tracker tracker;                 // A tracker to track in
    
    LCDEvent event = null;					// Temporary storage for the event to track

    public int MaxTracks;                   // Max number of tracks to search for
    public int MaxTrkPts;                   // Max. number of points on a track

    public final int MaxLayers=160;         // Max number of layers
    /**
     * Defaults to counting all layers.
     */
    public int MaxLayerToCount=MaxLayers;
    public final int MaxPoints=25000;       // Max. # of hits per event
    public final int NAzBins=50;            // # of azim. slots
    public final int MaxPntBin=200;         // Max. # of points per layer and azim. slot

    public boolean vxdIncluded=false;       // flag if need to include vertex layers

    public boolean doFitting=false;         // Flag to make fit right away

    public boolean debug=false;             // printout if set

    public TrkFindStrategy Strategy;        // A strategy how to find tracks

// Output parameters of a track (visible by fitter)

    protected double trkmom;
    protected TrkParams trkprms=new TrkParams(0.,0.,0.,0.,0.);   // initial parameters

    protected Specifications specs;  // obtained once in setupFinder of each tracker
    
    protected double[] x;
    protected double[] y;
    protected double[] z;
    protected int[] ipoi;
    protected int[] ilon;
    protected boolean[] KFlag;      // per event

    protected HelicalSwimmer swmr;

    protected TrkFitter fitter;         // there can be one fitter per finder
    protected boolean useFitter=false;  // set when a fitter is given

// Printout related

    protected DecimalFormat df = new DecimalFormat();

// Histogramming related

    Histogram Hchis;
    boolean Hist=false, Hstd=true, Htrks=true, Hpnts=true, Hmiss=true;

// Constructor

    public AbsTrackFinder(int mxt, int mxp, boolean hst) {

// arrays allocated 1 time

        MaxTracks=mxt;
        MaxTrkPts=mxp;
        // All per-track arrays are sized once here. MaxTracks is the hard limit on stored tracks
        // in an event.
        trackPar = new double[MaxTracks][5];
        // Each row holds a count plus up to MaxTrkPts hit numbers.
        itra  = new int[MaxTracks][1+MaxTrkPts];
        xd = new double[MaxTracks]; // x with max theta for track on an iteration
        yd = new double[MaxTracks];
        zd = new double[MaxTracks];
        xc = new double[MaxTracks]; // x center for track
        yc = new double[MaxTracks];
        xxc = new double[MaxTracks];
        yyc = new double[MaxTracks];
        si = new double[MaxTracks]; // s=total angle of the track
        tz = new double[MaxTracks]; // tan(lam) = tan of dip angle
        outp = new boolean[MaxTracks];
        outt = new boolean[MaxTracks];
        fitsuccess = new boolean[MaxTracks];
        Chis_tk = new double[MaxTracks];
        Ndof_tk = new double[MaxTracks];
        Err_matr = new double[MaxTracks][5][5];
        MCPar_tk = new MCParticle[MaxTracks];
        gdmcfr_tk= new double[MaxTracks];

        swmr = new HelicalSwimmer();

        df.setMaximumFractionDigits(5);

        Hist=hst;
    }

// Extra setup for a specific tracker.
// The finder must first initialize strategy (maxlevel and search patterns)

    public void setupFinder(Tracker trk) {

        // The flag is reset on every call, so only a COMB tracker leaves it set.
        vxdIncluded=false;

        tracker = trk;

/*      a "shortcut" for the tracker - get the specifications once !  */

        specs = tracker.getSpecifications();

        if(debug) System.out.println(Finder+"::setupFinder: Set Tracker to "+tracker.getType());

        if(tracker.getType().equals("COMB")) vxdIncluded = true;

        // Called last, so subclasses can rely on tracker and specs being set.
        setupParameters();  // parameters for specific tracker, e.g. iversion for cuts, TPC, SIT
    }

/** Get tracker this finder works with */
    public Tracker getTracker() {
        return tracker;
    }

/** Get current strategy */
    public TrkFindStrategy getStrategy() {
        return Strategy;
    }

/** Parameters for specific tracker, e.g. iversion for cuts, TPC, SIT */
    public abstract void setupParameters();

/*----------------------------  set specific strategy  --------------------------------------------------*/

        public void setupStrategy(int mlev, double[] minrad, int NumPatts, int[][] patts, int[] npr) {

            MaxLevel = mlev;
            minRadius = minrad;
            Npatterns = NumPatts;
            triplets = patts;
            nPtsReq = npr;
            
            String rad="";
            // minRadius must hold at least MaxLevel+1 entries.
            for(int level=0; level<=MaxLevel; level++) {
            	rad += Double.toString(minRadius[level]);
            	if(level<MaxLevel) rad+=", ";
            }

            if(debug) {
            	System.out.println(" "+Finder+" Pattern recognition strategy: ");
            	System.out.println("  Max.Level  = "+MaxLevel);
            	System.out.println("  Min. radius of curvature at each level = "+rad);

            	System.out.println(" "+Finder+" Pattern recognition parameters: ");
            	System.out.println("  rPipe,rOut = "+rPipe+", "+rOut);
            	System.out.println("  Max.Tracks,TrkPts = "+MaxTracks+", "+MaxTrkPts);

            	// In debug mode triplets needs at least two rows of three entries.
            	System.out.println("  Triplets: "+triplets[0][0]+" "+triplets[0][1]+" "+triplets[0][2]+" "+
            			triplets[1][0]+" "+triplets[1][1]+" "+triplets[1][2]);
            }

    // When histogramming is off, the flags are cleared so that later checks skip filling.
    if(Hist && (Hstd || Htrks || Hpnts)) {

/*      Setup directory for histograms  */

        String folder = "/Tracking/"+tracker.getType()+"/"+Finder;

        HistogramFolder.setDefaultFolder(folder);
        if(Hstd) Hchis = new Histogram("HChis/trk");
        // Steps back up a single level from the finder folder.
        HistogramFolder.setDefaultFolder("..");
    }
    else {
        Hpnts=false;

        Htrks=false;

        Hstd=false;
    }
}

// Set default fitter that can be used by a tracker

    public void setFitter(TrkFitter ftr) {
        fitter=ftr;
        // Setting a fitter also turns fitter use on.
        useFitter=true;
    }

/*----------------------------------------------------------------------------------------------------------*/

    public int getMaxLevel() {
        return MaxLevel;
    }

// Access

    public int getNTracks() {
        return ntra;
    }
    public double get_d0(int itrk)  { return trackPar[itrk][0]; }
    public double get_phi0(int itrk){ return trackPar[itrk][1]; }
    public double get_curv(int itrk){ return trackPar[itrk][2]; }
    public double get_z0(int itrk)  { return trackPar[itrk][3]; }
    public double get_tandip(int itrk) { return trackPar[itrk][4]; }
    /**
     * Returns the stored row itself, not a copy, as do getTrkPnts and getErrMatr.
     */
    public double[] getTrkParam(int itrk){ return trackPar[itrk]; }

    public int getNPoints(int itrk) { return itra[itrk][0]; }
    /**
     * The row holds {n, hit1, ..., hitn}, and entries past n are stale.
     */
    public int[] getTrkPnts(int itrk) { return itra[itrk]; }

    public double getChi2(int itrk) { return Chis_tk[itrk]; }
    public double getNDF(int itrk)  { return Ndof_tk[itrk]; }
    public double[][] getErrMatr(int itrk) { return Err_matr[itrk]; }
    public MCParticle getMCParticle(int itrk) { return MCPar_tk[itrk]; }
  		public void setMCParticle(int it, MCParticle mcp) { MCPar_tk[it]=mcp; }
    public double getFrHtsSameMC(int itrk) { return gdmcfr_tk[itrk]; }
  		public void putFrHtsSameMC(int itrk,double fr) { gdmcfr_tk[itrk]=fr; }

// Track quality

    public boolean fitSuccess(int itrk) { return fitsuccess[itrk]; }

// Replace parameters of a track with new set:
    public void replaceTrkPrms(int itrk, double[] newpar) {
        // newpar needs at least 5 entries. The row is overwritten in place, so an array obtained
        // from getTrkParam sees the change.
        for(int i=0; i<5; i++) {
            trackPar[itrk][i]=newpar[i];
        }
    }

// Update fit status for a given track using the fitter's results:

    public void updateFitStatus(int it, TrkFitter ftr) {

// Status
        boolean fitted=ftr.fitSuccess();           // success flag
        // Chi2 and NDF are recorded even when the fit failed.
        fitsuccess[it] = fitted;
        Chis_tk[it]=ftr.getChi2();
        Ndof_tk[it]=ftr.getNDF();

// Parameters and errormatr:
        if(fitted) {
            replaceTrkPrms(it,ftr.getFittedParams().getParams());
            double[][] erm = ftr.getErrorMatrix();
            for(int i=0; i<5; i++) {
                for(int j=0; j<5; j++) {
                    Err_matr[it][i][j]=erm[i][j];
                }
            }
        }
    }

/*----------------------------------------------------------------------------------------------------------*/

// Method to find the tracks in one event for a set of patterns

    public void findTracks(int level, int nPoints, int nLayers) {
    }

/**
 * Fill variables with selected point.
 */
    protected void selectThreePoints(int nPoints, int nLayers, double rMin,
                int Ring1, int Ring2, int Ring3, int nTrkPoints) {
    }

/*
 * Tag the points attached to the found track as used in the event
 */

    protected void markUsedHits(boolean kFlg[]) {

        // Marks the hits of the last track, whose hit numbers sit at itra[tin][1..n]. Requires
        // ntra >= 1.
        int tin = ntra-1;
        int nptus = itra[tin][0];

        for( int i = 0; i < nptus; i++){
            int ipus = itra[tin][i+1];
            kFlg[ipus] = true;
        }
        return;
    }

/*
 * Check the full set of HT tracks stored for this event for the last created one
 * and find if there is a duplicate track
 * @return true if track is a duplicate one, false otherwise
 */

    protected boolean isDuplicate() {
        int tin = ntra-1;
        boolean duplicate = false;

        for(int i=0; i<tin; i++) {
            // Only phi0, curvature and parameter 4 are compared; d0 and z0 are ignored. With ntra
            // <= 1 the loop is empty and the result is false.
            if ( (Math.abs(trackPar[i][1]-trackPar[tin][1]) < 0.0001) &&
                 (Math.abs(trackPar[i][2]-trackPar[tin][2]) < 0.01e-3)&&
                 (Math.abs(trackPar[i][4]-trackPar[tin][4]) < 0.0001) ){
                duplicate = true;
            }
        }
        return duplicate;
    }

/**
 * Create the track parameters for the last track, swim them and call assignPoints
 * to add points to the track.
 * If the number of assigned points is less than numberPtsRequired,
 * the track is dropped.
 */

    protected void makeTrack(int nLayers, int numberPtsRequired, int innerLayer, int Ibal,
                            double Ddzax, double Dmasu, double curv, double dl1, double dl2) {

        // The caller must already have counted this track in ntra, because the slot used is always
        // the last one.
        int it = ntra-1;
        if(firstTrack) {
          System.out.println(Finder+"::makeTrack: ");
        }
       // Work arrays use the same 1+MaxTrkPts layout as itra rows and are allocated anew on each
       // call.
       double[] pSang  = new double[1+MaxTrkPts];
       double[] pChis  = new double[1+MaxTrkPts];
       double[] pChisN = new double[1+MaxTrkPts];

       int p_d0=0, p_phi0=1, p_k=2, p_z0=3, p_s=4; // Track parameter number

		// U is the component of hit Id along the unit direction (dl1,dl2), and V below is the
		// perpendicular one. A zero direction vector gives NaN here.
		double U = (x[Id]*dl1+y[Id]*dl2)/Math.sqrt(dl1*dl1+dl2*dl2);
		double gama = 2*U+curv*(x[Id]*x[Id]+y[Id]*y[Id]);
		// Signed distance of closest approach. With curv=0 it reduces to U; for example hit (3,4)
		// with direction (1,0) gives U=3, gama=6, d0=3.
		double d0 = gama/(2+0.5*curv*gama);

        double arcor = Math.atan2(-xc[it]*yyc[it]+yc[it]*xxc[it],-xc[it]*xxc[it]-yc[it]*yyc[it]);

/* Save 5 track parameters:  */

		trackPar[it][p_k] = curv;
        // Parameter 4 is stored as tan(dip) times curvature, matching what is put into trkprms as
        // s.
        trackPar[it][p_s]= tz[it]*curv;
        trackPar[it][p_z0]=z[Id]+tz[it]*arcor;  // set for the hit with max tan(th)
        trackPar[it][p_d0]=d0;

		double V = (x[Id]*dl2-y[Id]*dl1)/Math.sqrt(dl1*dl1+dl2*dl2);
		double psi = Math.atan2(curv*V, 1+curv*U);
        double av1 = Math.sin(psi)/curv;
        double cosPsi=Math.cos(psi);
        double av2; 
        // Both branches equal (1-cos psi)/curv. The sin²/(1+cos) form avoids cancellation for
        // small psi, and the direct form is used when 1+cos could approach zero.
        if(cosPsi < 0.0){	
        	av2 =  (1-cosPsi)/curv;
        }
        else {
            av2 = av1*Math.sin(psi)/(1+cosPsi);
        }	            
            
		double beta1 = (curv*(av1*dl2-av2*dl1)+dl1)/Math.sqrt(dl1*dl1+dl2*dl2);
		double beta2 = (-curv*(av1*dl1+av2*dl2)+dl2)/Math.sqrt(dl1*dl1+dl2*dl2);
        trackPar[it][p_phi0]=Math.atan2(-beta1,beta2);

// Swim the track to the perigee:

        trkprms.put_d0(d0);
        trkprms.put_omega(curv);
        trkprms.put_phi0(trackPar[it][p_phi0]);
        trkprms.put_z0(trackPar[it][p_z0]);
        trkprms.put_s(trackPar[it][p_s]);

        // trkprms is one shared object, so each new track overwrites the previous one's
        // parameters.
        swmr.swim(trkprms);
        // Prints for the first two track slots on every call.
        if(it<2)
        	System.out.println("Track swam with newly created parameters");

/* Add points on the found track */ 

        itra[it][0]=0;
        int npteff = assignPoints(it, nLayers, Ddzax, Dmasu, MaxTrkPts, itra, pSang, pChis, pChisN);
        if(it<2)
        	System.out.println("points assigned to track ");

        // Dropping the track only lowers the count. The slot keeps its data and is overwritten by
        // the next track.
        if(npteff<numberPtsRequired) ntra--;
    }
    
/**
 * Assign points to track it.
 * @return number of points assigned to the track
 */
    public int assignPoints(int it, int nLayers, double Ddzax, double Dmasu, int MaxPts, int[][] ipnt, double[] Sang, double[] Chis, double[] ChisN) {
    	return 0;
    }
    
/**
 * Eliminate ambiguities when several hits match one layer.
 */
    private void eliminateAmbiguities(int it, int[][] ipnt, int nptsbl, 
                                      double[] Chis, double[] ChisN, double[] Sang, double Dmasu) {
    	if(firstAmbigu) {
    		System.out.println(Finder+"::eliminateAmbiguities: ");
    		// The number of points on the layer is the current count minus the count before the
    		// layer.
    		System.out.println("  Num. points on layer = "+(ipnt[it][0]-nptsbl));
    		System.out.println("  Dmasu = "+Dmasu);
    	}
    	// Cleared after the first call so the header prints only once.
    	firstAmbigu=false;
    }

/**
 * Recalculate parameters of a track from the upper, middle and lower point
 */
    private void recalculateTrack(int it, double[] x, double[] y, double[] z, double[] Sang,
                                  double d1, double d2, double curv) {
    	int iptt=0, iptd=0, iptm=0;
    	// The ±10000 starting values assume every Sang lies inside that range.
    	double sp=-10000.0, sm=10000.0, sb;
    	
    	if(firstRecal) {
    		System.out.println(Finder+"::recalculateTrack: ");
    	}	
        
       	for(int i=1; i<= itra[it][0]; i++) {
       		if(Sang[i]<sm) { sm=Sang[i]; iptt=i; }		//  find points with min. and max. Sang (iptt, iptd)
    		if(Sang[i]>sp) { sp=Sang[i]; iptd=i; }
       	}
       	
       	sb=10000.;
       	double smid=0.5*(sp+sm);
       	for(int i=1; i<= itra[it][0]; i++) { 
           	// The middle point is the one whose Sang is closest to the midpoint, excluding the two
           	// extreme points.
           	if((i!=iptt) && (i!=iptd) && Math.abs(smid-Sang[i])<sb) { sb=Math.abs(smid-Sang[i]); iptm=i; }
            }										// find point in between (iptm)
       	
       	int It=itra[it][iptt];
        Id=itra[it][iptd];
        int Im=itra[it][iptm];
        xd[it]=x[Id];
        yd[it]=y[Id];
        zd[it]=z[Id];
       	
         double Pot=x[It]-x[Id];
         double Qot=y[It]-y[Id];
         double Pom=x[Im]-x[Id];
         double Qom=y[Im]-y[Id];
         
         double Rot=Pot*Pot+Qot*Qot;
         double Rom=Pom*Pom+Qom*Qom;
         double Aire=-(Pot*Qom-Pom*Qot)/2.0;
        	// Collinear points give zero area. The small substitute avoids division by zero and
        	// yields a very large centre, which means a nearly straight track.
        	if(Aire==0) Aire=1e-6;
              
         // xc and yc come out as minus twice the circle centre's offset from hit Id, and xxc, yyc
         // below are the absolute centre. For Id=(0,0), It=(2,0), Im=(1,1): Aire=-1, xc=-2, yc=0,
         // centre (1,0).
         xc[it]=-0.5*(Rom*Qot-Rot*Qom)/Aire;
         yc[it]=-0.5*(Rot*Pom-Rom*Pot)/Aire;
         
         d1=2.0*xc[it]*Aire;
         d2=2.0*yc[it]*Aire;
         double dd=Math.sqrt(d1*d1+d2*d2);

       	xxc[it]=x[Id]-0.5*xc[it];
       	yyc[it]=y[Id]-0.5*yc[it];
       	 	
       	double Dd=0.5*(xc[it]*xc[it]+yc[it]*yc[it]);
       	// dd equals 4*|Aire|*R, so curv is ±1/R with its sign set by the turning sense of the
       	// three points. The example above gives curv=1 for R=1.
       	curv=-4.0*Aire/dd;

       	double Psd=Dd-x[Id]*xc[it]-y[Id]*yc[it];
       	double Pst=xxc[it]*(xxc[it]-x[It])+yyc[it]*(yyc[it]-y[It]);
       	double Pvd=xc[it]*y[Id]-yc[it]*x[Id];
       	double Pvt=x[It]*yyc[it]-y[It]*xxc[it];
       	// The integer part of Sang/pi adds whole turns, so the angle difference keeps counting
       	// beyond a half-turn. The truncation is toward zero.
       	double Asm=Math.atan2(Pvd,Psd)+(int)(sm/Math.PI)*2.0*Math.PI;
       	double Asp=Math.atan2(Pvt,Pst)+(int)(sp/Math.PI)*2.0*Math.PI;
       	double Ast=Asp-Asm;
       	// tan of dip is the z difference over the turning angle between the outer and inner
       	// points. A zero Ast gives an infinite or NaN value.
       	tz[it]=(z[It]-z[Id])/Ast;

        // Cleared after the first call so the header prints only once.
        firstRecal=false;
    }

/**
 * Trim tracks for number of points on a track and Chi2
 */
    private void trimTracks(double rMin) {
    	if(firstTrim) {
    		System.out.println(Finder+"::trimTracks: ");
    	}

        int cutN=5;   // trim first for 5 points
        int ntimes=0;
        double ccCut=ccCuts;
        // Trimming runs only while the track store is full. Tracks before ntras are never removed.
        while(ntra >= MaxTracks) {

            int lastIt=ntra-1;
            int minN=144;

            if(firstTrkCut)
            	System.out.println("  cut tracks w/ less than "+cutN+" points");

            for(int it=ntras; it<ntra; it++) {

                if(itra[it][0]<minN) minN=itra[it][0];

                // Chi2 is scaled by rMin/80 before comparing it with ccCuts, which defaults to 30.
                if(Chis_tk[it]*rMin/80.0 > ccCut && itra[it][0] <= cutN) {
                    // replace the cut track by the last one
                    for(int ip=0; ip<=itra[lastIt][0]; ip++) itra[it][ip]=itra[lastIt][ip];
                    Chis_tk[it]=Chis_tk[lastIt];
                    for(int i=0; i<5; i++) {
                        trackPar[it][i]=trackPar[lastIt][i];
                    }
                    xd[it]=xd[lastIt];
                    yd[it]=yd[lastIt];
                    zd[it]=zd[lastIt];
                    xc[it]=xc[lastIt];
                    yc[it]=yc[lastIt];
                    xxc[it]=xxc[lastIt];
                    yyc[it]=yyc[lastIt];
                    si[it]=si[lastIt];
                    tz[it]=tz[lastIt];
                    outp[it]=outp[lastIt];
                    outt[it]=outt[lastIt];
                    ntra--;
                    lastIt--;
                }
            }
            // If every remaining track has more than cutN points, the cut rises to the smallest
            // count so the next pass can remove something.
            if(minN > cutN) cutN=minN;
            ntimes++;
            // Trimming gives up after six passes even if the store is still full.
            if(ntimes > 5) {
                System.out.println("  Quitting track cutting w/ cutN = "+cutN);
                return;
            }
            firstTrkCut=false;
        }
    }
    
    // To avoid printing over again, boolean def.at first time
    
    boolean first=false;
    
    /**
     * These start false, so the first-call printouts appear only if the flags are set elsewhere.
     */
    boolean firstPoints=false, firstTrack=false, firstExtra=false;
    boolean firstVtxPt=false, firstAmbigu=false, firstRecal=false, firstTrim=false;
    boolean firstTrkQC=false, firstTrkCut=false, firstOrigin=false, firstLooper=false;

    boolean firstFailWC=false, firstFailMaxP=false, firstFailBW=false;

    boolean allEvents=false, allLevels=false, allTracks=false, allPoints=false;

    protected int nEvt=0;

    /**
     * ntras is the first track index that trimming may remove.
     */
    protected int ntra,ntras=0;

    protected double[][] trackPar;

    double minAz=0.0, maxAz=0.0;

    protected int[][] itra;                         // arrays of points per track
    protected double[] xd,yd,zd;                    // x,y,z of the point with max theta
    protected double[] xc,yc,xxc,yyc,si,tz;         // xy center of track according to pt.No Id, etc.
    protected boolean[] outp,outt;                  // removed (<=nmin) pts or tracks

    protected boolean[] fitsuccess;
    protected double[] Chis_tk, Ndof_tk;
    protected double[][][] Err_matr;                // error matrix
    protected MCParticle[] MCPar_tk;                // pointer to MonteCarlo particle
    protected double[] gdmcfr_tk;                   // fraction of the Hts w/ same MC Part (for check)

// Definitions of pattern search and initialization of parameters for the search.
//        minRadius[lev], lev = level, starting at 0
    protected int MaxLevel;
    protected double[] minRadius;
    protected int Npatterns;
    protected int[][] triplets;
    protected int[] nPtsReq;

    protected int Level=0, Paternmb=0;
    protected int npchkd=0;

    public int tooMany;

    // Selected point ID (the one furthest from z-axis on each iter.)

    protected int Id;
    protected int Ibal;

    public double dmas,Dzas,rTol,zTol,rPipe,rOut;

    public double small=1.0e-6;
    public double ccCuts=30.0; 
    public double Chis_tk_factor=0.4;
}
