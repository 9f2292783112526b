/*
 * Attaches vertex-detector hits to tracks that a separate tracker has already found. startEvent
 * (or process) first gathers the vertex hits into per-layer blocks of shared x, y, z arrays,
 * either filled from the event or taken from a combined tracker, and precomputes each hit's
 * azimuth. assignHits then swims one track out to every layer radius, builds chains of three to
 * five hits along the predicted path, chooses one and records its hit indices in ipnt, flagging
 * those hits as used. Hits must be extracted before any track is assigned, and the processed flag
 * makes later calls return the stored counts.
 */
package hep.lcd.recon.tracking.ccd;

import hep.analysis.HistogramFolder;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.TrackerHit;
import hep.lcd.event.TrackerHits;
import hep.lcd.recon.tracking.HelicalSwimmer;
import hep.lcd.recon.tracking.Specifications;
import hep.lcd.recon.tracking.Tracker;
import hep.lcd.recon.tracking.TrkParams;
import hep.lcd.recon.tracking.VertexDetector;
import hep.lcd.util.driver.AbstractProcessor;

import java.text.DecimalFormat;
import java.util.Enumeration;

/** CCDReco is a primitive CCD Reconstruction package for Vertex detetor.<br>
 *  For each track it creates an array of points numbers
 *  and provides access methods to this info
 */

public final class CCDReco extends AbstractProcessor implements VertexDetector {
    /**
     * Geometry source for layer count and layer radii; the resolution setters write into it.
     */
    CCDSpecifications specs;
    // debug package
    public boolean trace = false; //<! trace flag
    /**
     * When true, a track with no matching vector keeps zero points instead of going through the
     * layer-by-layer tracklet search at the end of assignHits.
     */
    public boolean vectorsOnly = false; //<! if set to true - do not look for missing layer
    // constants
    final int MaxVectors = 5000;
    /**
     * Starts at 5 but is replaced by the specification's layer count in the constructor; the seed
     * patterns and several loops below still index five layers directly.
     */
    int NLayers = 5;
    /**
     * MaxTrkPts copies NLayers while field initializers run, before the constructor reassigns
     * NLayers, so it is always 5 and each ipnt row holds a count plus up to five hit indices.
     */
    int MaxPoints=10000, MaxTracks=200, MaxTrkPts=NLayers;
    /**
     * Number of candidate vectors for the current track; reset at the start of each search in
     * assignHits.
     */
    int nVectors=0;
    /**
     * Set by process and finishEvent and cleared by startEvent; while it is set, assignHits
     * returns the stored point count without searching.
     */
    boolean processed=false;  // used to allow single event sharing
    /**
     * When set, x, y, z, vhit, ipoi and ilon come from the tracker instead of being filled here
     * from the event's vertex hits.
     */
    boolean VxdIncl=false; // true if vertex hits are already included in the tracker hits
    boolean debug = false;
    int MinLevel=0,MaxLevel=1;
    /**
     * Total hits stored across all layers for the current event.
     */
    int nPoints=0;
    /**
     * Limits debug lines per event; reset in startEvent.
     */
    int nPrintL = 0;
    /**
     * Five layer triples used as 3-hit seeds; the search then tries the layer after the third and
     * the one after that, so pattern 0 can reach five hits, patterns 1 and 2 four, and patterns 3
     * and 4 only three.
     */
    int seedPtns[][]={{0,1,2},{0,2,3},{1,2,3},{1,3,4},{2,3,4}};
    /**
     * Working copy of the seed pattern being tried.
     */
    int seedPtn[] = new int[3];
    // arrays describing points (x,y,z), list start (ipoi), list length, association flag
    int ipoi[],ilon[];
    /**
     * azang holds each hit's azimuth shifted by pi into 0 to 2pi, the same convention as traz, so
     * the two can be subtracted directly.
     */
    double x[],y[],z[],azang[]=new double[MaxPoints+1];
    /**
     * True once a hit belongs to a track's chosen vector; every candidate window skips flagged
     * hits, and releaseHits clears them again.
     */
    boolean KFlag[]=new boolean[MaxPoints+1];
    TrackerHit vhit[];
    /**
     * Per-layer radius to which each track is swum, taken from the first hit stored on that layer.
     */
    double lradii[];
    TrkParams tkpar=new TrkParams();
    /**
     * Reused for every track: loaded from tkpar, then swum to each layer radius in turn.
     */
    HelicalSwimmer swmr=new HelicalSwimmer();
    int NTracks;
    /**
     * Indices into vctrs of the vectors that pass the direction and slope match for the current
     * track.
     */
    int vlst[]=new int[MaxVectors]; // list of vectors in passing (to be accessed by class)
    /**
     * traz is the azimuth of the swum intersection, shifted by pi like azang.
     */
    double traz[],xlt[],ylt[],zlt[]; //! track position and trajectory in each layer
    /**
     * Candidate hit chains for the current track; entries are overwritten by each search.
     */
    VXDVector vctrs[]=new VXDVector[MaxVectors];
    // data
    int ipnt[][]=new int[MaxTracks][1+MaxTrkPts];
    // control data
    double rpher=0.,zer=0.;  //rphi and z errors for Vertex detector
    /**
     * first is cleared after the first assignHits call and firstEvents after a track of the first
     * event is assigned; both gate printouts in extractHits.
     */
    boolean first=true, firstEvents=true, printTracks=false, printPoints=false,printVtxPnt=false;
    //! One may want to produce HBOOK style histograms:
    boolean Hist, Hstd=true, Hhits=false, Htrks=false, Hassn=true;
    // decimal formater
    private DecimalFormat df = new DecimalFormat();
    // Constructors
    /** CCDReco Constructor with only tracker */
    public CCDReco(Tracker tracker) {
        // Histograms are off unless requested.
        this(tracker,false);
    }
    /** CCDReco Constructor with tracking engine and histogramming flag */
    public CCDReco(Tracker tracker, boolean hist) {
        // initialize
        specs = new CCDSpecifications();
        // The per-layer arrays below are sized from the specification's layer count.
        NLayers = specs.getNLayers();
        lradii=new double[NLayers];
        traz=new double[NLayers]; xlt=new double[NLayers]; ylt=new double[NLayers]; zlt=new double[NLayers];
        if (debug) System.out.println("  NLayers MinLevel,MaxLevel = "+NLayers+" "+MinLevel+","+MaxLevel);
        // histograms setup
        if (!hist) {Hassn=false;Htrks=false;Hhits=false;Hstd=false;}
        // Hist gates the default histogram folder; with hist false all four flags are off, so Hist
        // is false too.
        Hist = Hstd || Hhits || Htrks || Hassn;
        // initialize interface to tracker
        this.tracker=tracker;
        // check for the case that vertex hits are included in the tracker hits already
        VxdIncl=false;
        // A tracker of type COMB already carries the vertex hits, so extractHits takes its arrays
        // and no local hit storage is allocated.
        if (tracker.getType().equals("COMB")) VxdIncl=true;
        if (!VxdIncl) {
            x = new double[MaxPoints+1]; y = new double[MaxPoints+1]; z = new double[MaxPoints+1];
            vhit = new TrackerHit[MaxPoints+1];
            ipoi=new int[NLayers]; ilon=new int[NLayers];
        }
        // initialize control arrays and data
        for (int i=0;i<MaxTracks;i++) ipnt[i][0]=0;
        //
        df.setMaximumFractionDigits(3);
    }
    /** return event specifications */
    public Specifications getSpecifications() {return specs;}
    
    /**
     * Sets rphi resolution of the vertex detector.
     */
    public void setRPhiResolution(double res) {
    	// The value goes to this detector's specification; the search windows rpher and zer are
    	// computed from the tracker's specification instead.
    	specs.setRPhiResolution(res);
    }
    
    /**
     * Sets z resolution of the vertex detector.
     */
    public void setZResolution(double res) {
    	// Like the rphi setter, this changes only this detector's specification.
    	specs.setZResolution(res);
    }
    
    /** return algorithm type */
    public String getType() { return "CCD"; } 
    /** return number of filled tracks */
    public int getNTracks() { return tracker.getNTracks();}
    /** return number of points associated with track #n */
    public int getNPoints(int itrk) { return assignHits(itrk);}
    /** return coordinates of point # ip for a given track */
    public double[] getTrkPoint(int itrk, int ip) {
        double point[];
        // Valid positions run from 1 to the stored count, because ipnt[itrk][0] holds the count;
        // out-of-range requests get the origin after an error message.
        if (ip<1 || ip>ipnt[itrk][0]) {
            System.err.println("CCDReco:: point index out of range: "+ip);
            point = new double[]{0.,0.,0.};
            return point;
        }
        // ipnt holds the hit's index in the shared x, y, z arrays.
        int i=ipnt[itrk][ip];
        if (i>=MaxPoints) {
            System.err.println("CCDReco::getTrkPoint: *** Error in accessing vertex point "+i+" ***");
            point = new double[]{0.,0.,0.};
            return point;
        }
        point = new double[]{x[i],y[i],z[i]};
        return point;
    }
    /** return hit for a given track #itrk */
    public TrackerHit getTrkHit(int itrk, int ip){
        // Positions above the stored count give null after an error message.
        if (ip>ipnt[itrk][0]) {
                System.err.println("CCDReco: error in accessing vertex hit: ip="+ip+" while npnts "+ipnt[itrk][0]);
                return null;
        }
        int i=ipnt[itrk][ip];
        if (i>=MaxPoints) {
            System.err.println("CCDReco::getTrkPoint: *** Error in accessing vertex hit "+i+" ***");
            return null;
        }
        return vhit[i];
    }
    /** return hit ID for a given track #itrk */
    public int getTrkHitID(int itrk, int ip) {
        if (ip>ipnt[itrk][0]) {
                System.err.println("CCDReco: error in accessing vertex hit: ip="+ip+" while npnts "+ipnt[itrk][0]);
                return -1;
        }
        int i=ipnt[itrk][ip];
        // The identifier is twice the hit's index in the shared arrays, e.g. index 7 gives 14.
        return 2*i;
    }
    public void startEvent(LCDEvent event) {
        // Clearing processed lets assignHits search again for the new event's tracks.
        nPrintL=0;
        processed=false;
        // Specifications are refreshed before hits are placed, since extractHits reads layer radii
        // from them.
        specs.update(event);
        // extract hits
        extractHits(event);
    }
    public void finishEvent() {
    	// Makes later getNPoints calls return the stored counts.
    	processed = true;
    }
    // method process
    public void process(LCDEvent event) {
        if (debug) System.out.println("CCDReco:: process event is called!");
        // Tracks are assigned in tracker order, so hits taken by an earlier track are flagged and
        // unavailable to later ones.
        startEvent(event);
        NTracks=tracker.getNTracks();
        for (int it=0; it<NTracks; it++) assignHits(it);
        processed=true;
    }
    // method extractHits
    private void extractHits(LCDEvent event) {
            // set rphi and z resolution in units of these variables (3 standard dviations)
            double trIr = tracker.getSpecifications().getInnerRadius();
            double trOr = tracker.getSpecifications().getOuterRadius();
            // The tracker's resolution is scaled by (outer+inner)/(outer-inner), 0.001 of the
            // inner radius is added, and the sum is tripled; e.g. resolution 0.01 with radii 20
            // and 120 gives 0.01*1.4+0.02=0.034, times 3 is 0.102.
            rpher = tracker.getSpecifications().getRPhiResolution()*(trOr+trIr)/(trOr-trIr) + 0.001*trIr;
            rpher *= 3.;
            zer   = tracker.getSpecifications().getZResolution()*(trOr+trIr)/(trOr-trIr) + 0.001*trIr ;
            zer   *= 3.;
            // nEvt counts extraction calls and drives the first-event printouts.
            nEvt++;
            if (Hist) HistogramFolder.setDefaultFolder("/Tracking/CCD");
            if (firstEvents) System.out.println("CCDReco:: Event #"+nEvt+" n layers in CCD="+NLayers);
            // extract hit information from event
            int nvcl=0;
            if (!VxdIncl) {
                    TrackerHits vxdhits = event.getVXDHits();
                    if (Hhits) histogram("NHits/event").fill(vxdhits.getNHits());
                    int nlayer[]=new int[NLayers];
                    /** init points and detector layers arrays */
                    for (int i=0; i<NLayers; i++) nlayer[i]=0;
                    // The first pass only counts accepted hits per layer so that each layer's
                    // block can be laid out before the second pass fills it; both passes use the
                    // same layer folding, radius test and MaxPoints cap, so their counts agree.
                    for (Enumeration hits = vxdhits.getHits(); hits.hasMoreElements() 
                                            && nvcl<MaxPoints;) {
                            TrackerHit hit=(TrackerHit)hits.nextElement();
                            if (Hhits) histogram("Hits/layer").fill(hit.getLayer());
                            int layer=hit.getLayer(); double[] point=hit.getPoint();
                            if (layer>127) layer-=128; // get rid of the high bit
                            // Out-of-range layer numbers are folded into the outermost layer.
                            if (layer>NLayers-1) layer=NLayers-1; // as the second pass does
                            double sprad=specs.getLayerRadius(layer);
                            double actrd=Math.sqrt(point[0]*point[0]+point[1]*point[1]);
                            // 0.5 is an absolute tolerance between the hit's distance from the
                            // beam axis and the layer radius.
                            if (Math.abs(sprad-actrd)<0.5) { // remove hits not on a layer (noise)
                                nlayer[layer]++;
                                nvcl++;
                            }
                    }
                    // ataglance debug printout
                    if (first||firstEvents) System.out.println(" Total of "+nvcl+" hits.");
                    // arrays indicating detector layers prepared in SpecsCCD assumption that all layers with lowest indexes are filled
                    ipoi[0]=0; ilon[0]=0;
                    // Blocks are laid out back to back: with counts 3, 2 and 4 on layers 0 to 2,
                    // ipoi becomes 0, 3, 5; ilon restarts at zero and grows as hits are stored.
                    for (int layer=1; layer<NLayers; layer++) {
                            ipoi[layer]=ipoi[layer-1]+nlayer[layer-1];
                            ilon[layer]=0;
                    }
                    nPoints=0;
                    for (Enumeration hits=vxdhits.getHits(); hits.hasMoreElements() 
                            && nPoints< MaxPoints;) {
                            TrackerHit hit=(TrackerHit)hits.nextElement();
                            int layer=hit.getLayer();
                            if (layer>127) layer-=128; // get rid of the high bit
                            if (layer>NLayers-1) {
                                System.out.println("Error in layer number in VXD hit records");
                                layer=NLayers-1;
                            }
                            double[] point=hit.getPoint();
                            // Next free slot in this layer's block.
                            int iptr=ipoi[layer]+ilon[layer];
                            double sprad=specs.getLayerRadius(layer);
                            double actrd=Math.sqrt(point[0]*point[0]+point[1]*point[1]);
                            if (Math.abs(sprad-actrd)<0.5) { // remove hits not on a layer (noise)
                                    // Each stored hit starts unused.
                                    x[iptr]=point[0]; y[iptr]=point[1]; z[iptr]=point[2]; KFlag[iptr]=false;
                                    vhit[iptr]=hit; ilon[layer]++; nPoints++;
                            }
                    }
            } else {
            	// In combined mode the tracker supplies the hit arrays and the layer blocks
            	// directly.
            	x = tracker.getX(); y = tracker.getY(); z = tracker.getZ();
            	vhit = tracker.getHits();
            	ipoi=tracker.getIpoi(); ilon=tracker.getIlon();
            }
            //
            // compute azimuthial angular positions at each layers for each hits (to speed up the tracking)
            for (int layer=0;layer<NLayers;layer++) for (int i=0;i<ilon[layer];i++) {
                int iptr=ipoi[layer]+i;
                azang[iptr]=Math.atan2(y[iptr],x[iptr])+Math.PI;
            };
            // ------------------------------------------------------------------
            // global preparations for tracking in VXD detector
            // ------------------------------------------------------------------
            // set array KFlag - indicating if a point has been used
            nPoints=0;
            // nPoints is recounted from the block lengths so it covers both the filled and the
            // tracker-supplied layout.
            for (int i=0; i<NLayers; i++) nPoints+=ilon[i];
            // Every used flag is cleared, so each event starts with all hits free.
            for (int i=0; i<MaxPoints+1; i++) KFlag[i]=false;
            //find avg radial positions of vertex detector anyer points
            for (int i=0; i<NLayers; i++) if (ilon[i]>0) {
                int ip=ipoi[i];
                if (ip>nPoints) System.out.println("Error in CCDReco: for layer "+i+
                                                                                            " ip exeeds n of points");
                lradii[i]=Math.sqrt(x[ip]*x[ip]+y[ip]*y[ip]);
            }
            if (debug) System.out.println("CCDReco:: extracted hits for VXD. total number of hits: "+nPoints);
            // -------------------------------------------------------
    }
    // method releaseHits
    /** unflags all points associated with #itrk track for reuse ( by other methods ) */
    public void releaseHits(int it) {
        // Only the hits in the stored list are unflagged; the count is then zeroed so the track
        // reports no points.
        for (int i=0; i<ipnt[it][0]; i++) {
            int pin=ipnt[it][i+1];
            KFlag[pin]=false;
        }
        ipnt[it][0]=0;
    }
    // ------------------------------------------------------------------
    // method assignHits for a new track
    // ------------------------------------------------------------------
    /** assignHits for track #it */
    public int assignHits(int it) {
        // Once processed is set, the stored result is returned and no hits are flagged or
        // searched.
        if (processed) return ipnt[it][0];
        ipnt[it][0]=0; int ntwh=0;
        // declare constants
        double dphm=0.06, dtlm=0.06;
        // swim th track to vertex detector
        double[] tpar=tracker.getTrkParam(it);
        // The tracker's array is read as d0, phi0, omega, z0 and tan lambda.
        tkpar.put_d0(tpar[0]);
        tkpar.put_phi0(tpar[1]);
        tkpar.put_omega(tpar[2]);
        tkpar.put_z0(tpar[3]);
        tkpar.put_s(tpar[4]);
        double tphi=tpar[1];
        double ttlam=tpar[4];
        // correct azmuthal match tolerances for tan lambda
        if (Math.abs(ttlam) > 1.) {
            // Steeper tracks get proportionally wider windows, e.g. tan lambda 2 doubles both to
            // 0.12.
            dphm*=Math.abs(ttlam);
            dtlm*=Math.abs(ttlam);
        }
        // swim the track
        swmr.swim(tkpar);
        double rcurv = 1/tpar[2];
        if (trace) System.out.println("CCDReco:: swiming track rcur: "+df.format(rcurv)+" tan lam = "+df.format(tpar[4]));
        // get projections on VXD layers
        swmr.trace=trace;
        boolean crs[]=new boolean[NLayers];
        // Each layer gets the swum intersection point and its shifted azimuth, the centre of every
        // hit window below.
        for (int i=0; i<NLayers; i++) {
            swmr.swim(lradii[i]);
            double[] xpnt=swmr.getIntersect();
            int plane=swmr.getPlane();
            // plane 1 means the track crosses the cylindrical layer
            crs[i]= (plane == 1);
            xlt[i]=xpnt[0];ylt[i]=xpnt[1];zlt[i]=xpnt[2];
            if (trace) System.out.println("Swim tr: lr: "+i+" rad="+df.format(lradii[i])+" x="+df.format(xlt[i])+" y="+df.format(ylt[i])+" z="+df.format(zlt[i]));
            traz[i]=Math.atan2(ylt[i], xlt[i])+Math.PI;
        }
        // find phi and tan lambda of the track
        double tph12=Math.atan2(ylt[1]-ylt[0], xlt[1]-xlt[0]);
        double tph23=Math.atan2(ylt[2]-ylt[1], xlt[2]-xlt[1]);
        double tph34=Math.atan2(ylt[3]-ylt[2], xlt[3]-xlt[2]);
        double tph45=Math.atan2(ylt[4]-ylt[3], xlt[4]-xlt[3]);
        // find tan lambda
        if (crs[0]) ttlam=(zlt[1]-zlt[0])/Math.sqrt((xlt[1]-xlt[0])*(xlt[1]-xlt[0])
                                                                                        +(ylt[1]-ylt[0])*(ylt[1]-ylt[0]));
        if (!crs[0]&&crs[1]) ttlam=(zlt[2]-zlt[1])/Math.sqrt((xlt[2]-xlt[1])*(xlt[2]-xlt[1])
                                                                                        +(ylt[2]-ylt[1])*(ylt[2]-ylt[1]));
        if (!crs[0]&&!crs[1]&&crs[2]) ttlam=(zlt[3]-zlt[2])/Math.sqrt((xlt[3]-xlt[2])*(xlt[3]-xlt[2])
                                                                                        +(ylt[3]-ylt[2])*(ylt[3]-ylt[2]));
        // With none of the inner three layers crossed, the selection compares candidate slopes
        // with 99999.
        if (!crs[0]&&!crs[1]&&!crs[2]) ttlam=99999.;
        // The reference direction and bend follow the same first-crossed-layer choice as tan
        // lambda.
        double tphl=tph12;
        double ddphm=tph23-tph12;
        if (!crs[0]&&crs[1]) {
            tphl=tph23;
            ddphm=tph34-tph23;
        };
        if (!crs[0]&&!crs[1]&&crs[2] ) {
            tphl=tph34;
            ddphm=tph45-tph34;
        }
        // Wraps the bend across the pi seam: e.g. 6.2 becomes 6.2-6.283=-0.083, whose magnitude
        // 0.083 is what widens dphm.
        if (Math.abs(ddphm)>Math.PI) ddphm=Math.abs(ddphm)-2.*Math.PI;
        dphm+=Math.abs(ddphm);
        if (trace) System.out.println("CCDReco:: dphm = "+df.format(dphm)+" dtlm = "+df.format(dtlm));
        // ---------------------------------------------------------
        // Begin Vertex Detector tracking
        // ---------------------------------------------------------
        nVectors=0;
        // Allowed change of direction between consecutive hit pairs grows with curvature: omega
        // 0.01 gives 0.02+0.01=0.03.
        double aztol=2.*Math.abs(tpar[2])+0.01;
        // Counts 4-hit vectors across all patterns of this track; once nonzero, later 3-hit
        // vectors are not recorded.
        int nv4h=0;
        // first match hits in inner 4 layers
        int inla,mdla,oula,nxtl,lsla,infst,inlst,mdfst,mdlst,oufst,oulst,nxfst,nxlst,lsfst,lslst;
        // Each seed pattern is tried in turn, and vectors from all of them pool in vctrs.
        for (int ptn=0; ptn<5; ptn++) {
                if (trace) System.out.println("pattern "+ptn+" rpher="+df.format(rpher)+" zer="+df.format(zer));
                for (int m=0; m<3; m++) seedPtn[m]=seedPtns[ptn][m];
                inla=seedPtn[0];
                mdla=seedPtn[1];
                oula=seedPtn[2];
                // Each range covers one layer's block in the hit arrays.
                infst=ipoi[inla];     inlst=infst+ilon[inla];
                mdfst=ipoi[mdla];     mdlst=mdfst+ilon[mdla];
                oufst=ipoi[oula];     oulst=oufst+ilon[oula];
                nxtl=oula+1;                // next layer
                lsla=nxtl+1;         // next, next layer (if any)
                nxfst=0;
                nxlst=0;
                // Layer indices 5 and above are not searched, so their ranges stay empty.
                if (nxtl<5) {
                        nxfst=ipoi[nxtl];     nxlst=nxfst+ilon[nxtl];
                }
                lsfst=0;
                lslst=0;
                boolean looki=false;
                if (lsla<5){
                        lsfst=ipoi[lsla];     lslst=lsfst+ilon[lsla];
                }
                for (int ii=infst; ii<inlst; ii++) {
                        if (trace) {
                                int vhmchc=vhit[ii].getMCParticle().hashCode();
                                looki=(vhmchc == 317);
                        }
                        // Azimuth distance folded into 0 to pi.
                        double daz=Math.abs(azang[ii]-traz[inla]);
                        if (daz>Math.PI) daz=Math.abs(daz-2.*Math.PI);
                        double dzc=Math.abs(z[ii]-zlt[inla]);
                        if (trace&&looki) System.out.println("for correct inner hit: daz = "+
                                        df.format(daz)+" dzc= "+df.format(dzc));
                        // The distance tolerance rpher becomes an angle by dividing by the layer
                        // radius; z uses zer directly, and used hits are skipped.
                        if (daz< rpher/lradii[inla] && dzc<zer && !KFlag[ii]) {
                                if (trace) System.out.print("i");
                                for (int im=mdfst; im<mdlst; im++) {
                                        daz=Math.abs(azang[im]-traz[mdla]);
                                        if (daz>Math.PI) daz=Math.abs(daz-2.*Math.PI);
                                        dzc=Math.abs(z[im]-zlt[mdla]);
                                        if (daz< rpher/lradii[mdla] && dzc<zer && !KFlag[im]) {
                                                if (trace) System.out.print("m");
                                                // first 3-points segment is OK, can compute what is needed
                                                double dx21=x[im]-x[ii]; double dy21=y[im]-y[ii];
                                                double ph12=Math.atan2(dy21,dx21);
                                                double dis21=Math.sqrt(dx21*dx21+dy21*dy21);
                                                double tla12=(z[im]-z[ii])/dis21;
                                                // Slope and turn-rate tolerances, widened for steep
                                                // segments like the track windows.
                                                double lamtol=0.02,ddptol=0.02;
                                                if (Math.abs(tla12) > 1.) {
                                                        lamtol *=Math.abs(tla12);
                                                        ddptol *=Math.abs(tla12);
                                                }
                                                // try to find oula consistent with earlier points
                                                for (int io=oufst; io<oulst; io++) {
                                                        daz=Math.abs(azang[io]-traz[oula]);
                                                        if (daz>Math.PI) daz=Math.abs(daz-2.*Math.PI);
                                                        dzc=Math.abs(z[io]-zlt[oula]);
                                                        if (daz< rpher/lradii[oula] && dzc<zer && !KFlag[io]) {
                                                                if (trace) System.out.print("o");
                                                                double dx32=x[io]-x[im]; double dy32=y[io]-y[im];
                                                                double ph23=Math.atan2(dy32,dx32);
                                                                // Change of direction between consecutive segments,
                                                                // folded so crossing the pi seam does not look like
                                                                // a large turn.
                                                                double dph=Math.abs(ph23-ph12);
                                                                if (dph>Math.PI) dph=Math.abs(dph-2.*Math.PI);
                                                                if (dph<aztol) {
                                                                        double dis32=Math.sqrt(dx32*dx32+dy32*dy32);
                                                                        double tla23=(z[io]-z[im])/dis32;
                                                                        // Turn per unit length, compared with the next
                                                                        // segment's to require near-constant curvature.
                                                                        double dphdd1=dph/dis32;
                                                                        double dtl=Math.abs(tla23-tla12);
                                                                        if (dtl < lamtol) {
                                                                                if (trace) System.out.println("->3");
                                                                                // find the 4-th point
                                                                                if (nxtl<5) {
                                                                                        for (int in=nxfst; in<nxlst; in++) {
                                                                                                if (trace) System.out.print(".");
                                                                                                daz=Math.abs(azang[in]-traz[nxtl]);
                                                                                                if (daz>Math.PI) daz=Math.abs(daz-2.*Math.PI);
                                                                                                dzc=Math.abs(z[in]-zlt[nxtl]);
                                                                                                if (daz< rpher/lradii[nxtl] && dzc<zer && !KFlag[in]) {
                                                                                                        if (trace) System.out.print("+");
                                                                                                        double dx43=x[in]-x[io];
                                                                                                        double dy43=y[in]-y[io];
                                                                                                        double ph34=Math.atan2(dy43,dx43);
                                                                                                        dph=Math.abs(ph34-ph23);
                                                                                                        if (dph>Math.PI) dph=Math.abs(dph-2.*Math.PI);
                                                                                                        if (dph<aztol) {
                                                                                                                if (trace) System.out.print("!");
                                                                                                                double dis43=Math.sqrt(dx43*dx43+dy43*dy43);
                                                                                                                double tla34=(z[in]-z[io])/dis43;
                                                                                                                dtl=Math.abs(tla34-tla23);
                                                                                                                double dphdd2=dph/dis43;
                                                                                                                double ddph=Math.abs(dphdd2-dphdd1);
                                                                                                                // Both slope and turn rate must stay within
                                                                                                                // tolerance for a 4-hit vector.
                                                                                                                if (dtl < lamtol && ddph<ddptol) {
                                                                                                                        if (trace) System.out.println(" ");
                                                                                                                        // When the store is full, the last slot is reused,
                                                                                                                        // so the newest vector overwrites the previous one.
                                                                                                                        if (nVectors>MaxVectors-1) {
                                                                                                                                System.out.println("Too many vectors. Trancating !!!");
                                                                                                                                nVectors=MaxVectors-1;
                                                                                                                        }
                                                                                                                        vctrs[nVectors]=new VXDVector();
                                                                                                                        VXDVector vct=vctrs[nVectors];
                                                                                                                        // 4 point vector found, add properties to it (unless it is the 5 point vector then add it to that)
                                                                                                                        vct.putPoint(inla,ii); vct.putPoint(mdla,im); vct.putPoint(oula,io); vct.putPoint(nxtl,in);
                                                                                                                        vct.putPhi(ph12); vct.putTanLam(tla12);
                                                                                                                        nVectors++;nv4h++;
                                                                                                                        // and find the 5-th point if it exists (will go to the record just created)
                                                                                                                        if (lsla < 5) {
                                                                                                                                for (int il=lsfst; il<lslst; il++) {
                                                                                                                                        daz=Math.abs(azang[il]-traz[lsla]);
                                                                                                                                        if (daz>Math.PI) daz=Math.abs(daz-2.*Math.PI);
                                                                                                                                        dzc=Math.abs(z[il]-zlt[lsla]);
                                                                                                                                        if (daz< rpher/lradii[lsla] && dzc<zer && !KFlag[il]) {
                                                                                                                                                double dx54=x[il]-x[in];
                                                                                                                                                double dy54=y[il]-y[in];
                                                                                                                                                double ph45=Math.atan2(dy54,dx54);
                                                                                                                                                dph=Math.abs(ph45-ph34);
                                                                                                                                                if (dph>Math.PI) dph=Math.abs(dph-2.*Math.PI);
                                                                                                                                                if (dph<aztol) {
                                                                                                                                                        double dis54=Math.sqrt(dx54*dx54+dy54*dy54);
                                                                                                                                                        double tla45=(z[il]-z[in])/dis54;
                                                                                                                                                        double dphdd3=dph/dis54;
                                                                                                                                                        ddph=Math.abs(dphdd3-dphdd2);
                                                                                                                                                        dtl=Math.abs(tla45-tla34);
                                                                                                                                                        if (dtl < lamtol && ddph<ddptol) vct.putPoint(lsla,il);
                                                                                                                                                }
                                                                                                                                        }
                                                                                                                                }
                                                                                                                        }
                                                                                                                }
                                                                                                        }
                                                                                                }
                                                                                        }
                                                                                        // try to find 5-th point (for 3-points tracklets)
                                                                                        if (nxtl<4) {
                                                                                                for (int il=lsfst; il<lslst; il++) {
                                                                                                        daz=Math.abs(azang[il]-traz[lsla]);
                                                                                                        if (daz>Math.PI) daz=Math.abs(daz-2.*Math.PI);
                                                                                                        dzc=Math.abs(z[il]-zlt[lsla]);
                                                                                                        if (daz< rpher/lradii[lsla] && dzc<zer && !KFlag[il]) {
                                                                                                                double dx53=x[il]-x[im];
                                                                                                                double dy53=y[il]-y[im];
                                                                                                                double ph35=Math.atan2(dy53,dx53);
                                                                                                                dph=Math.abs(ph35-ph23);
                                                                                                                if (dph>Math.PI) dph=Math.abs(dph-2.*Math.PI);
                                                                                                                if (dph<2*aztol) {
                                                                                                                        double dis53=Math.sqrt(dx53*dx53+dy53*dy53);
                                                                                                                        double tla35=(z[il]-z[im])/dis53;
                                                                                                                        double dphdd2=dph/dis53;
                                                                                                                        double ddph=Math.abs(dphdd2-dphdd1);
                                                                                                                        dtl=Math.abs(tla35-tla23);
                                                                                                                        if (dtl < 2*lamtol && ddph<2*ddptol) {
                                                                                                                                if (nVectors>MaxVectors-1) {
                                                                                                                                        System.out.println("Too many vectors. Trancating !!!");
                                                                                                                                        nVectors=MaxVectors-1;
                                                                                                                                }
                                                                                                                                vctrs[nVectors]=new VXDVector();
                                                                                                                                VXDVector vct=vctrs[nVectors];
                                                                                                                                vct.putPoint(inla,ii); vct.putPoint(mdla,im); vct.putPoint(oula,io); vct.putPoint(lsla,il);
                                                                                                                                vct.putPhi(ph12); vct.putTanLam(tla12);
                                                                                                                                nVectors++;nv4h++;
                                                                                                                        }
                                                                                                                }
                                                                                                        }
                                                                                                }
                                                                                        }
                                                                                }
                                                                                // in case of 3-point tracklet, check if such is needed
                                                                                if (nxtl==5&&nv4h==0) {
                                                                                        // 3 point vector found, add properties to it
                                                                                        vctrs[nVectors]=new VXDVector();
                                                                                        // Only patterns 3 and 4 end at the outermost layer;
                                                                                        // their 3-hit vector is kept only while no 4-hit
                                                                                        // vector has been found for this track.
                                                                                        VXDVector vct=vctrs[nVectors];
                                                                                        vct.putPoint(inla,ii); vct.putPoint(mdla,im); vct.putPoint(oula,io);
                                                                                        vct.putPhi(ph12); vct.putTanLam(tla12);
                                                                                        if (trace) System.out.println("Recording vector "+nVectors+" ph= "+df.format(ph12)+" tlam= "+df.format(tla12));
                                                                                        nVectors++;
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
        if (trace) System.out.println("CCDReco has created "+nVectors+" vectors for track "+it);
        // ------------------------------------------------------------
        // VXD points and candidate vectors found for the track, select the best vector
        // ------------------------------------------------------------
        int bestv=0;
        // first look for best 5-point vector
        int nvm=0;
        // The first pass accepts only 5-hit vectors whose direction and slope match the swum
        // track; bestv ends at the last accepted one.
        for (int vi=0; vi<nVectors; vi++) {
            double dph=Math.abs(vctrs[vi].getPhi()-tphl);
            if (dph>Math.PI) dph=Math.abs(dph-2*Math.PI);
            double dtl=Math.abs(vctrs[vi].getTanLam()-ttlam);
            int nhts=vctrs[vi].getNHits();
            if (dph<dphm && dtl<dtlm && nhts==5) {
                // The list index is capped so it stays inside vlst.
                if (nvm >MaxVectors-1) nvm=MaxVectors-1;
                vlst[nvm]=vi;
                bestv=vi;
                nvm++;
            }
        }
        // if none is found, search for best 3- or 4- point vector
        if (nvm==0) {
            // Without a 5-hit match, vectors of any length are accepted under the same tests.
            for (int vi=0; vi<nVectors; vi++) {
                double dph=Math.abs(vctrs[vi].getPhi()-tphl);
                if (dph>Math.PI) dph=Math.abs(dph-2*Math.PI);
                double dtl=Math.abs(vctrs[vi].getTanLam()-ttlam);
                int nhts=vctrs[vi].getNHits();
                if (trace) System.out.println("dph = "+df.format(dph)+" dtl = "+df.format(dtl));
                if (dph<dphm && dtl<dtlm) {
                    if (nvm >MaxVectors-1) nvm=MaxVectors-1;
                    vlst[nvm]=vi;
                    bestv=vi;
                    nvm++;
                }
            }
        }
        if (trace) System.out.println("nmbr of matching vectors: "+nvm);
        // Among several matches, a single 5-hit candidate wins outright.
        if (nvm >1) { // for example if only 3- and 4- point vectors were found
            int nv5h=0;
            for (int i=0; i<nvm; i++) {
                int vp=vlst[i];
                if (vctrs[vp].getNHits()==5) {
                    nv5h++;
                    bestv=vp;
                } else continue;
            }
            // Otherwise candidates are scored: all of them if none has five hits, else only the
            // 5-hit ones.
            if (nv5h!=1) {
                // copt with this case somehow, for example find the one with minimal ch2
                double ch2=0.,bch2=0.;
                int nca=0;
                int lrs[]=new int[5];
                for (int i=0; i<nvm; i++){
                    int vp=vlst[i];
                    VXDVector vct=vctrs[vp];
                    int nvh=vct.getNHits();
                    if (nv5h==0||nvh==5) {
                        // lrs maps the j-th hit of the vector to its layer by stepping past empty
                        // slots; e.g. hits on layers 1, 3, 4 turn 0,1,2,3,4 into 1,3,4,5,6, and
                        // hits on 0, 1, 2, 4 into 0,1,2,4,5.
                        for (int j=0; j<5; j++) lrs[j]=j;
                        if (nvh<5) {
                            for (int n=0; n<2; n++) {
                                for (int j=0; j<4; j++) {
                                    while (vct.getPoint(lrs[j])==-1 && lrs[j]<4) {
                                        lrs[j]++;
                                        for (int k=j+1; k<5; k++) lrs[k]++;
                                    }
                                }
                            }
                        }
                        // Each consecutive hit pair adds the first hit's offset from its swum
                        // point, with the transverse part weighted by 100, plus the squared angle
                        // between hit segment and predicted segment times 1e6; the last pair also
                        // adds the second hit's offset, so every hit's offset counts once.
                        ch2 = 0;
                        for (int j=0; j<nvh-1; j++) {
                            int lr1=lrs[j]; int lr2=lrs[j+1];
                            int ip1=vct.getPoint(lr1); int ip2=vct.getPoint(lr2);
                            if (ip1>=0 && ip2>=0) {
                                double xv=x[ip2]-x[ip1];
                                double yv=y[ip2]-y[ip1];
                                double zv=z[ip2]-z[ip1];
                                double dx1=x[ip1]-xlt[lr1];
                                double dy1=y[ip1]-ylt[lr1];
                                double dz1=z[ip1]-zlt[lr1];
                                double dx2=x[ip2]-xlt[lr2];
                                double dy2=y[ip2]-ylt[lr2];
                                double dz2=z[ip2]-zlt[lr2];
                                double xy1ers=100*(dx1*dx1+dy1*dy1);
                                double xy2ers=100*(dx2*dx2+dy2*dy2);
                                double z1ers=dz1*dz1;
                                double z2ers=dz2*dz2;
                                // add rz errors
                                double lv=Math.sqrt(xv*xv+yv*yv+zv*zv);
                                double xt=xlt[lr2]-xlt[lr1];
                                double yt=ylt[lr2]-ylt[lr1];
                                double zt=zlt[lr2]-zlt[lr1];
                                double lt=Math.sqrt(xt*xt+yt*yt+zt*zt);
                                double spro=xv*xt+yv*yt+zv*zt;
                                double ang=Math.acos(spro/(lv*lt));
                                double erangs=1.e6*ang*ang;
                                if (j<nvh-2) {
                                        ch2 += erangs+xy1ers+z1ers;
                                } else {
                                        ch2 += erangs+xy1ers+z1ers+xy2ers+z2ers;
                                }
                            } else {
                                System.out.println("Error in CCDReco: best match finding, nvh= "+nvh +" j= "+j);
                                for (int k=0; k<5; k++) System.out.print(" "+lrs[k]);
                                for (int k=0; k<5; k++) System.out.print(" "+vct.getPoint(k));
                                break;
                            }
                        }
                        // The first scored candidate sets the starting best; after that only a
                        // strictly lower score replaces it, so ties keep the earlier vector.
                        if (nca==0) {
                            bch2=ch2;
                            bestv=vp;
                        }
                        if (ch2<bch2) {
                            bch2=ch2;
                            bestv=vp;
                        }
                        nca++;
                    }
                }
            }
        }
        //
        // ------------------------------------------------------------
        // Add the selected vector to the track, but first check if any of the points in the best vector have been used in other track(s) (## not yet checked ##)
        if (nvm > 0) {
            // The chosen vector's hits are copied into the track's row in layer order and flagged
            // as used.
            ntwh++;
            VXDVector vct=vctrs[bestv];
            int nhot=vct.getNHits();
            ipnt[it][0]=nhot; int ip=1;
            for (int i=0; i<NLayers; i++) if (vct.getPoint(i)>-1){
                int pin=vct.getPoint(i);
                ipnt[it][ip]=pin;
                KFlag[pin]=true;
                ip++;
            }
        }
        // ------------------------------------------
        // try tracklet approach if no vectors were found
        if (nvm==0&&!vectorsOnly) {
            // The fallback walks layer pairs from the outside in, picking at most one hit on the
            // outer layer of each pair; layer 0 hits are never added, so at most NLayers-1 points
            // result.
            for (int i=NLayers-1; i>0; i--) {
                int lstrt=ipoi[i];
                int lend=lstrt+ilon[i];
                int pstrt=ipoi[i-1];
                int pend=pstrt+ilon[i-1];
                double vtx=xlt[i]-xlt[i-1];
                double vty=ylt[i]-ylt[i-1];
                double vtz=zlt[i]-zlt[i-1];
                double lt=Math.sqrt(vtx*vtx+vty*vty+vtz*vtz);
                double bestchi2=0;
                int bestj=-1;
                for (int j=lstrt; j<lend; j++) {
                    double dx1 =x[j]-xlt[i];
                    double dy1 =y[j]-ylt[i];
                    double dz1 =z[j]-zlt[i];
                    // Squared 3D distance to the swum point, weighted by 10000.
                    double ercs=10000.*(dx1*dx1+dy1*dy1+dz1*dz1);
                    int bestk=-1;
                    double bestaer=0.;
                    for (int k=pstrt; k<pend; k++) {
                        double vx=x[j]-x[k];
                        double vy=y[j]-y[k];
                        double vz=z[j]-z[k];
                        double lv=Math.sqrt(vx*vx+vy*vy+vz*vz);
                        double spro=vx*vtx+vy*vty+vz*vtz;
                        // Angle between the hit-to-hit segment and the predicted segment; erangs
                        // below 10 means an angle under about 0.0032 rad.
                        double ang=Math.acos(spro/(lv*lt));
                        double erangs=1.e6*ang*ang;
                        if (erangs < 10 && !KFlag[k]) {
                            if (bestk == -1) {
                                bestk=k;
                                bestaer=erangs;
                            } else {
                                if (erangs<bestaer) {
                                    bestk=k;
                                    bestaer=erangs;
                                }
                            }
                        }
                    }
                    // A hit with no usable partner on the inner layer is charged a fixed 10.
                    double chi2=0;
                    if (bestk!=-1) chi2=ercs+bestaer;
                    if (bestk==-1) chi2=ercs+10;
                    if (bestj==-1 || chi2<bestchi2) {
                        bestchi2=chi2;
                        bestj=j;
                    }
                }
                // A score below 20 limits the hit's distance from the swum point to about 0.045,
                // or about 0.032 without a partner, whose charge of 10 leaves less than 10 for the
                // distance term.
                if (bestchi2<20 && bestj!=-1) {
                    // Fallback hits are appended in outer-to-inner order and are not flagged as
                    // used.
                    ipnt[it][0]++;
                    ipnt[it][ipnt[it][0]]=bestj;
                };
            }
        }
        // ------------------------------------------
        // ---------------
        // Printout for debug
        // ---------------
        int npn=ipnt[it][0];
        if (trace) System.out.println("Number of points in VXD for track "+it+" is "+npn);
        if (it<3 && nPrintL<40 && debug) {
                System.out.println("Track "+it+" vectors "+nVectors+" assigned points: "
                                                                                                +npn);
                nPrintL++;
        }
        first=false;
        // printout for check
        if (nEvt==1) {
                printPoints=false;
                firstEvents=false;
        }
        return ipnt[it][0];
    }
    // --------------------------------------------------------------------------------------
    // vector class to accomodate local info about vectors/tracklets found in the algorithm
    // --------------------------------------------------------------------------------------
    private class VXDVector {
        /**
         * Hit index per layer, -1 for an empty layer.
         */
        int inpn[]={-1,-1,-1,-1,-1};
        double phi=0., tanlam=0.;
        int npn=0;
        public VXDVector(){
        }
        public void putPoint(int n,int ip){
            // The count rises only when an empty slot is filled, so replacing a layer's hit keeps
            // the count.
            if (inpn[n]<0) npn++;
            inpn[n]=ip;
        }
        public void putPhi(double phi){
            this.phi=phi;
        };
        public void putTanLam(double tanlam){
            this.tanlam=tanlam;
        }
        public int getNHits(){
            return npn;
        }
        public int getPoint(int n){
            // Layers from 5 up read as empty.
            if (n < 5) return inpn[n];
            else return -1;
        }
        public double getPhi(){
            return phi;
        };
        public double getTanLam(){
            return tanlam;
        }
    }
    // member
    int nEvt=0;
    /**
     * Supplies the track parameters and, in combined mode, the hit arrays.
     */
    Tracker tracker;
}
