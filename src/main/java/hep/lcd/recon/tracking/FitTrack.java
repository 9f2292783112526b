/*
 * Fits the five helix parameters d0, phi0, omega, z0 and s of one charged track to hits in
 * vertex-detector (VXD) and tracker (TPC) layers by iterated least squares. A fit can be seeded
 * from the tracker's own parameters and assigned points (fit), from a candidate's hit list
 * (putTrkCandidate or doFitCandidate), or from a track's origin and momentum, scoring every hit in
 * the event (putTrack then doFitTrack). Each path first runs countPoints to build the layer and
 * fit-point radii. It then fills one measurement per fit point through fillHits, and doItterate
 * runs two Gauss-Newton steps with numerical derivatives and the WeightMatrix. All working arrays
 * and results are fields shared between these calls, so an instance fits one track at a time and
 * the getters report the last fit.
 */
package hep.lcd.recon.tracking;

import Jama.Matrix;

import hep.lcd.event.LCDEvent;
import hep.lcd.event.Track;
import hep.lcd.event.TrackerHit;
import hep.lcd.geometry.Detector;
import hep.lcd.geometry.PropertySet;
import hep.lcd.geometry.component.Field_Strength;

import java.text.DecimalFormat;
import java.util.Enumeration;

public class FitTrack implements TrkFitter {

   public boolean debug = false;
   /**
    * fit overwrites both flags from whether vxd and tpc are set; on the other paths useVXD keeps
    * its value, and fillHits reads it to decide whether VXD points may become active.
    */
   public boolean useVXD = true;
   public boolean useTPC = true;

   /**
    * These two limits size every per-layer array; layer slot 0 is left empty, VXD layers start at
    * slot 1 and TPC layers follow them.
    */
   private final int MaxLayerHits = 1000;
   private final int MaxLayersNmbr = 160;

   /**
    * doItterate marks the fit successful only when the final chi2/NDoF is below this value.
    */
   public double GoodChi2 = 10.;

   private Track                            track;
   private TrkCandidate                     trcan;
   private TrkHotList                       hitlist;
   private VertexDetector                   vxd;
   private Tracker                          tpc;
   /**
    * Current helix parameters, changed in place by each iteration; getFittedParams hands out this
    * same object, so the next fit overwrites it.
    */
   private TrkParams                        tkpar = new TrkParams(0.,0.,0.,0.,0.);
   private double[]                         r0 = new double[3];
   private double[]                         p0 = new double[3];
   private int                              tchg;
   private WeightMatrix                     Wm = new WeightMatrix();
   /**
    * wm is built from Wm by initArrays and wma is its 2D array; the size of wma bounds how many
    * fit points countPoints and fillHits accept, and wp keeps the last normal-equation matrix so
    * its inverse can give the error matrix.
    */
   private Matrix                           wm;
   private Matrix                           wp;
   private double[][]                       wma;
   /**
    * active[k] is true when fit point k holds a usable measurement; point 0 never gets a residual.
    */
   private boolean[]                        active = new boolean[MaxLayersNmbr];   
   /**
    * When true, fillHits takes the given hits however far they lie from the track; when false, a
    * layer's best hit needs a weighted squared residual below 100000.
    */
   private boolean                          acceptAll = false; 
                                           
   private int                              nvhits=0; 
   private int                              nthits=0; 
   private boolean                          useBP=true; 
   private Detector                         det;
   private HelicalSwimmer                   swmr = new HelicalSwimmer();
   /**
    * Sentinel chi2 for rejected fits and the cap applied to overflowing or NaN chi2.
    */
   private double                           veryLarge = 1.e10;
                                           
   /**
    * dpar holds the parameter increments solved from WPmn*dpar = Ym.
    */
   private double[]                         dpar = new double[5];
   private double[]                         Ym = new double[5];
   private double[][]                       WPmn = new double[5][5];
                                           
   /**
    * Track crossing phi and z at each fit point (trkphi, trkz) next to the measured phi and z
    * assigned to that point (hitsphi, hitsz).
    */
   private double[]                         trkphi = new double[MaxLayersNmbr];
   private double[]                         trkz = new double[MaxLayersNmbr];
   private double[]                         hitsphi = new double[MaxLayersNmbr];
   private double[]                         hitsz = new double[MaxLayersNmbr];
   /**
    * The first half holds the arc residual r*dphi of each fit point and the second half its z
    * residual, so with N fit points point k uses entries k and k+N.
    */
   private double[]                         residuals = 
                                                      new double[2*MaxLayersNmbr];
   /**
    * derivatives[k][p] is the change of residual k per unit of parameter p, with p ordered d0,
    * phi0, omega, z0, s.
    */
   private double[][]                       derivatives = 
                                                      new double[2*MaxLayersNmbr][5];
   /**
    * lrsr is the radius of each fit point (one VXD layer or one averaged TPC group); slrsr is the
    * radius of every single layer, VXD layers first and then each TPC layer.
    */
   private double[]                         lrsr = new double[20];
   private double[]                         slrsr = new double[MaxLayersNmbr];

   private double                           BField    = 0.;
   private double                           chi2  = 0.;
   private TrackerHit[]                     thits;
   private someHit[][]                      layerhits = new someHit[MaxLayersNmbr][MaxLayerHits];
   private int[]                            nlhits = new int[MaxLayersNmbr];
   private int                              nvlrs = 0;
   private int                              ntlrs = 0;
   /**
    * nvlrs counts VXD fit points, ntlrs counts TPC groups and ngrp is the number of TPC layers
    * merged into one group.
    */
   private int                              ngrp = 1;
   /**
    * Set by fillHits to 2*(active points) - 5, two measurements per point minus the five fitted
    * parameters.
    */
   private double                           NDoF = 0.;
   private Matrix                           erma;
   private boolean                          badTrack = false;
   private boolean                          success = false;
   private double                           halfpi = Math.PI/2.;
   /**
    * Forward-difference step for getDerivatives; doItterate sets it before each iteration.
    */
   private double                           delpar = 0.00001;
   /**
    * Shared formatter; initArrays, getResiduals and getTrackHits each change its fraction digits,
    * which then apply to every later print.
    */
   private DecimalFormat                    df = new DecimalFormat();
   /**
    * One-shot switch: getResiduals prints once and clears it.
    */
   private boolean                          printRes = false;

  /**
   *    Calculates derivatives of the residuals with respect to the track parameters;
   *    Derivatives are stored in derivatives[][]
   */

  private void getDerivatives() {

   int       k;
   int       nps;

   // Fit points are index 0, the nvlrs VXD points and the ntlrs TPC groups.
   nps = nvlrs + ntlrs + 1;

   double[] res = new double[2*nps];

   // Each parameter is stepped by delpar in turn, and each residual's change divided by delpar
   // gives one column; with delpar = 0.0001 and a residual that moves by 0.0003 the derivative is
   // 0.0003*10000 = 3.
   getTrkInters(tkpar);  // current values of points on track

   // Base residuals are written into the shared residuals field, which getSolution then uses as
   // the right-hand side.
   getResiduals(residuals);           // residuals in track-hits for current parameters

   double delinv = 1./delpar;

   // Every step is undone right after its column is filled, so tkpar leaves this method unchanged;
   // trkphi and trkz, however, are left at the last stepped state (s + delpar), which is why
   // doItterate recomputes intersections before using them.
   tkpar.d0 += delpar;
   getTrkInters(tkpar);
   getResiduals(res);
   for(k=0;k<2*nps;k++)derivatives[k][0] = delinv*(res[k]-residuals[k]);
   tkpar.d0 -= delpar;

   tkpar.phi0 += delpar;
   getTrkInters(tkpar);
   getResiduals(res);
   for(k=0;k<2*nps;k++)derivatives[k][1] = delinv*(res[k]-residuals[k]);
   tkpar.phi0 -= delpar;

   tkpar.omega += delpar;
   getTrkInters(tkpar);
   getResiduals(res);
   for(k=0;k<2*nps;k++)derivatives[k][2] = delinv*(res[k]-residuals[k]);
   tkpar.omega -= delpar;

   tkpar.z0 += delpar;
   getTrkInters(tkpar);
   getResiduals(res);
   for(k=0;k<2*nps;k++)derivatives[k][3] = delinv*(res[k]-residuals[k]);
   tkpar.z0 -= delpar;

   tkpar.s += delpar;
   getTrkInters(tkpar);
   getResiduals(res);
   for(k=0;k<2*nps;k++)derivatives[k][4] = delinv*(res[k]-residuals[k]);
   tkpar.s -= delpar;

  } // end getDerivatives


  /**
   * Gets the weight matrix and the left part of a general track fitting equation
   * Calculates parameters increments as a result of solving the equation
   * 
   */

  private void getSolution(){

   int  i, m, n;
   int  nps;
   int         nwm;
   double      wsmm = 0., temp = 0.;

   Matrix M;

   // wma must cover all 2*points residual entries; a short matrix is only reported here.
   nwm = wma[0].length;
   nps = 2*(nvlrs + ntlrs + 1);
   if(nps>nwm)System.out.println("FitTrack:: error: weight matrix length "+nwm+
                                 " while nps="+nps);

     //  getting WPmn and Ym - left and right hand sides of the general track fitting equation

    for(n=0;n<5;n++){
     // Inactive points have zero residuals both before and after each step, so their derivative
     // rows are zero and they add nothing to either side of the equation.
     for(m=0;m<5;m++){
         wsmm = 0.;
         temp = 0.;
      for(int ii=0;ii<nps;ii++){
       for(int jj=0;jj<nps;jj++){
           wsmm = wsmm + derivatives[ii][n]*wma[ii][jj]*derivatives[jj][m];
           // temp is reset for every m but summed only when m == 4, so after the m loop it holds
           // the whole sum of derivative*weight*residual for row n.
           if(m==4)temp = temp + derivatives[ii][n]*wma[ii][jj]*residuals[jj];
       } // end jj loop
       } // end ii loop
         WPmn[n][m]=wsmm;
     } // end m loop
      // The minus sign makes the solved increments move the residuals toward zero.
      Ym[n]=-temp;
    } // end n loop

//    solving the equation for the parameter increments

   wp = new Matrix(WPmn);

   // Jama packs the five values into a 5x1 column vector.
   Matrix Ymm = new Matrix(Ym,5);

   // wp stays in the field so doItterate can invert it into the error matrix after a successful
   // fit.
   M = wp.solve(Ymm);

   if(debug){
    System.out.println("Parameter increments: ");
    M.print(8,6);
   }
   if(debug&&success){
    for(i=0;i<5;i++)System.out.println("Error in parameter "+i+" is "+
                                              Math.sqrt(erma.get(i,i)));
   }
//    getting parameters increments

   for(i=0;i<5;i++)dpar[i]=M.get(i,0);

  } // end getSolution

  /**
   * Must run after Wm has been given a track or parameters, because wma is read by countPoints,
   * fillHits, getSolution and calculateChi2.
   */
  private void initArrays(){
   wm = Wm.getMatrix();

   wma = wm.getArray();

   if(debug)System.out.println("weight matrix calculated");

   df.setMaximumFractionDigits(1);

  } //end initArrays

  /**
   * Stores both detectors before fitting, so the fit(int) call sees them.
   */
  public void fit(int trkIndex, VertexDetector v, Tracker t){

   vxd = v;
   tpc = t;

   fit(trkIndex);

  } // end fit(int trkIndex, VertexDetector v, Tracker t)

  /**
   * Fits trkIndex's track candidate
   */

  public void fit(int trkIndex){

   double[]     tpp;

   // The flags are re-derived on every call: a missing detector turns its flag off.
   useVXD = true;
   useTPC = true;

   if(vxd==null)useVXD=false;
   if(tpc==null)useTPC=false;

   success = false;

   // Without the tracker there are no seed parameters, so nothing is fitted and success stays
   // false.
   if(useTPC==false){
    System.err.println("FitTrack:: cannot fit without the tracker, which seeds the fit!"); 
    return;
   }

   badTrack = false;

   if(debug)System.out.println("Fitting track # "+trkIndex);

   // Seed parameters always come from the TPC, which the check above requires.
   tpp = tpc.getTrkParam(trkIndex);

   tkpar.put_d0(tpp[0]);
   tkpar.put_phi0(tpp[1]);
   tkpar.put_omega(tpp[2]);
   tkpar.put_z0(tpp[3]);
   tkpar.put_s(tpp[4]);

   // Builds a track from the seed and recomputes the weight matrix and det, which countPoints
   // needs next.
   putTrkParams(tkpar);

   // The charge sign follows the sign of omega: positive omega gives +1, zero or negative gives
   // -1.
   tchg = tkpar.get_omega() > 0. ? 1 : -1;

   // These two radii are locals and hide the r0 field used by doFitTrack.
   BField = ((Field_Strength) det.get("Field_Strength")).getField();

   double    r0 = 100.; // starting radius
   double    rL =500.; // last radius

   swmr.setBField(BField);

   swmr.swim(tkpar,r0,rL);  // swimm through the entire tracker device

   // countPoints may already set badTrack when fewer than five fit points exist; getTrackHits and
   // fillHits can only add to that, so the check below catches both.
   countPoints();           // count number of points on track

   if(debug)System.out.println("Calculating intersections");

   getTrkInters(tkpar);

   if(debug)System.out.println("Extracting hits");

   // Relies on nvlrs, slrsr and the swimmer state prepared by countPoints.
   getTrackHits(trkIndex); // defines points of track (active[]==true)

   if(badTrack==false){
    if(debug)System.out.println("Starting itterations");
    doItterate();
   }

  } // end fit

  /**
   * Returns  value of chi2 for an itteration with final 
   * track parameters.
   */ 

  public double getChi2(){

   // A track marked bad reports veryLarge instead of a partial chi2.
   if(badTrack==false)return chi2; else return veryLarge;

  } // end getChi2

  /**
   * Puts Track Candidate object into the this class
   */

  public void putTrkCandidate(TrkCandidate t){ 

   trcan = t;

   hitlist = trcan.getHotList();

   // The weight matrix comes from the candidate's parameters before the arrays are rebuilt.
   Wm.putParams(trcan.getTrkParams());

   initArrays();

   det    = Detector.instance();

   // Fitting starts right away, so putting a candidate also fits it.
   doFitCandidate();

 } // end putTrkCandidate

 /**
  * Needs putTrack first, which supplies track, the weight matrix and det.
  */
 public void doFitTrack(LCDEvent event){

   for(int i=0;i<3;i++){
    r0[i] = track.getOrigin()[i];
    p0[i] = track.getMomentum()[i];
   }

   tchg = track.getCharge();

   badTrack = false;

   // initSwimmer reads BField, which the omega estimate below also uses.
   initSwimmer();
   countPoints();

   double   x = r0[0], y = r0[1], z = r0[2];
   double   pt = Math.sqrt(p0[0]*p0[0]+p0[1]*p0[1]);
   // s is pz/pt; pt is zero for a track with no transverse momentum.
   double   s  = p0[2]/pt;
   double   fi = Math.atan2(track.getPY(),track.getPX());
   double   d0 = 0.;

   // The point of closest approach lies in direction fi + tchg*pi/2, and d0 is taken from
   // whichever of x or y has the larger direction cosine so the division is never by a near-zero
   // value; for fi = 0 and tchg = +1 the direction is pi/2, the sine is 1 and d0 = y.
   if(Math.abs(Math.cos(fi+tchg*halfpi))>Math.abs(Math.sin(fi+tchg*halfpi))){ 
    d0 = x/Math.cos(fi+tchg*halfpi);
   } else {
    d0 = y/Math.sin(fi+tchg*halfpi);
   }

   tkpar.put_d0(d0);
   tkpar.put_phi0(fi);
   tkpar.put_z0(z);
   tkpar.put_s(s);

// getting track based est. of omega

   double bfc = 0.003*BField;
   // Curvature from field and pt: with BField = 5 and pt = 1.5, bfc = 0.015 and a positive track
   // gets omega = 0.01.
   double omg = bfc*tchg/pt;

   tkpar.put_omega(omg);

   success = false;

   if(debug)System.out.println("Calculating intersections");

   getTrkInters(tkpar);   // calculates crossing points for each track layer
                        
   if(badTrack)return;

   if(debug)System.out.println("Extracting hits");

   getHits(event);         // defines hits corresponding to these points

   if(badTrack)return;

   if(debug)System.out.println("Starting itterations");

    doItterate();

  } // end doFitTrack

  /**
   * Only checks that a vertex detector has been set; it prepares nothing else.
   */
  public void setupEvent(LCDEvent event){

   if(vxd==null){
    System.err.println("FitTrack:: error setting event for VXD");
    return;
   }

  } // end setupEvent

  public void setVXD(VertexDetector v){ vxd = v; }

  /**
   * Gets hits for the candidate corresponding to VXD or TPC layers
   */

  private void getHits(LCDEvent event){

   boolean   continue_search=true;
   int       i, ilr, nps;
   someHit      hod;

   nps = nvlrs + ntlrs + 1;

   acceptAll = false; // event hits are scored, unlike pre-assigned ones

   // Unlike the two hit-list paths, every event hit is a possible match and fillHits keeps only
   // the closest one per layer.
   for(i=0;i<nps;i++)active[i]=false; // set all hits off

   for(i=0; i<MaxLayersNmbr; i++)nlhits[i] = 0;

   for(Enumeration en = event.getVXDHits().getHits(); en.hasMoreElements(); ){
    TrackerHit  vh = (TrackerHit)en.nextElement();
    ilr = vh.getLayer();
    // VXD layer numbers above 127 have 128 removed, so 130 becomes 2.
    if(ilr>127)ilr=ilr-128;
    // An out-of-range VXD layer is reported and its hit is put on layer 0 instead of being
    // dropped.
    if(ilr>nvlrs){
     System.out.println("FitTrack:: error in vtx layer numbers");
     ilr=0;
    }
    hod = new someHit();
    hod.putPoint(vh.getPoint());
    // VXD layer n goes to slot n+1, keeping slot 0 empty.
    layerhits[ilr+1][nlhits[ilr+1]]=hod; 
    nlhits[ilr+1]++;
   } // end vhits enumeration

   if(debug)System.out.println("VXD hits per layer counted"+nlhits[1]+" "+
                 nlhits[2]+" "+nlhits[3]+" "+nlhits[4]+" "+nlhits[5]);

   for(Enumeration en = event.getTrackerHits().getHits(); 
                   en.hasMoreElements()&&continue_search;  ) {

     TrackerHit th = (TrackerHit)en.nextElement();

     ilr = th.getLayer();
     // The enumeration stops at the first tracker hit beyond the layers the track reaches, so any
     // hits after it are not read even if they sit on lower layers.
     if(ilr>ntlrs*ngrp){
      continue_search=false;
      if(debug)System.out.println("Layer "+ilr+" is not reached by track");
     }

    if(continue_search) {
      hod = new someHit();
      hod.putPoint(th.getPoint());
      // Tracker layer n goes to slot n+nvlrs+1, just after the VXD slots.
      layerhits[ilr+nvlrs+1][nlhits[ilr+nvlrs+1]] = hod; 
      nlhits[ilr+nvlrs+1]++;
     }

    } // end thhits enumeration

    if(debug)System.out.println("Tracker hits per layer counted");

    fillHits(layerhits,nlhits);

  } //end getHits

  public double getNDF(){ return NDoF; }

  /** Iterates for enhancing chi-square probability of the fit 
   * 
   */

  private void doItterate(){

   // Exactly two Gauss-Newton iterations are run, or fewer when one is stopped early.
   boolean            lcontinue=true;
   int                iter, k;
   double             dpp = 0.1;

   success = false;
   badTrack = false;
   iter = 0;

   while(lcontinue){

        // The first iteration uses a step ten times larger (0.0001) than later ones (0.00001).
        if(iter==0){
         delpar = 0.0001;
        } else {
         delpar = 0.00001;
        }

        getTrkInters(tkpar);  // current values of points on track
       
        getResiduals(residuals);           // residuals in track-hits for current parameters

        calculateChi2();
      
        // A sentinel chi2 stops iterating, but badTrack stays false and the final chi2 is still
        // computed below.
        if(chi2 >(veryLarge - 1.)){
         if(debug)System.out.println("  very large Chi2 of candidate track!");
         break;
        }
         
       if(debug)System.out.println("itteratin "+iter+" chi2= "+chi2);

       getDerivatives();

       getSolution();

// checking for too large change in parameters

       for(k=0;k<5;k++){
        // Largest allowed increment per iteration: 1.0 for d0 and z0, 0.1 for phi0, omega and s; a
        // larger step rejects the track with chi2 = veryLarge.
        dpp = 0.1;
        if(k==0||k==3)dpp=1.;
        if(Math.abs(dpar[k])>dpp){
         badTrack=true;          // too large change in parameters
         if(debug)System.out.println("  FitTrack: too large change in parameter "
                                                 +k+" dpar="+dpar[k]);
         chi2=veryLarge;
         return;
       } 
      }                                           

      // The fields of tkpar are updated directly, so the next getTrkInters starts from the new
      // parameters.
      tkpar.d0 += dpar[0];// updata parameters everywere

      tkpar.phi0 += dpar[1];

      tkpar.omega += dpar[2];

      tkpar.z0 += dpar[3];

      tkpar.s += dpar[4];

     iter++;

     if(iter==2)lcontinue = false;

    } // end loop over itterations

    // Final chi2 is computed at the parameters after the last update.
    getTrkInters(tkpar);

    getResiduals(residuals);

    calculateChi2();

    if(debug)System.out.println("final chi2= "+df.format(chi2));

    // With NDoF = 7 and chi2 = 56, chi2/NDoF = 8 is below the default GoodChi2 of 10, so the fit
    // succeeds.
    if(NDoF>1.){

     if(chi2/NDoF<GoodChi2){
       success=true;
     } else {
       if(debug)System.out.println("   Too large  chi2/ndf: "+chi2/NDoF);
     }

     // The error matrix is the inverse of the normal matrix from the last iteration, so
     // getErrorMatrix holds a fresh value only after a successful fit.
     if(success)erma = wp.inverse();   // error matrix if only success!

     if(chi2/NDoF>10.&&debug){
      int sva = 0, sta = 0;
      for(k=1;k<nvlrs+1;k++){
       if(active[k])sva++;
      }
      for(k=nvlrs+1;k<nvlrs+ntlrs+1;k++){
       if(active[k])sta++;
      }
      System.out.println("Bad fit ... NDoF= "+NDoF+" active vxd lrs "+
                          sva+" active tpc lrs "+sta);
     }

    }

  } //end doItterate

  private void  calculateChi2(){

   int             ii, ki, jj, kj, nps;

   // Here nps counts residual entries, twice the number of fit points.
   nps = 2*(nvlrs + ntlrs + 1);

   chi2 = 0.;
               
   for(ii=0;ii<nps;ii++){
    // Both halves of the residual vector map back to one fit point; with 16 fit points, entry 20
    // is the z residual of point 4.
    ki = 0;
    if(ii<nps/2)ki=ii;
    if(ii>(nps/2-1))ki=ii-nps/2;
    // Entries beyond the weight matrix size are skipped.
    if(ii>wma[0].length-1)break;
    for(jj=0;jj<nps;jj++){
      kj = 0;
      if(jj<nps/2)kj=jj;
      if(jj>(nps/2-1))kj=jj-nps/2;
      if(jj>wma[0].length-1)break;
      // A pair is added only when both points are active, so inactive points never enter chi2.
      if(active[ki]&&active[kj])
           chi2+=residuals[ii]*wma[ii][jj]*residuals[jj];
    } // end jj loop
   } // end ii loop

   // NaN is found by its string form and, like any overflow, replaced by veryLarge.
   if(chi2>(veryLarge - 1.)||Double.toString(chi2).equals("NaN"))chi2 = veryLarge;

  } //end calculateChi2

  public void putTrkParams(TrkParams tstsPrm){

   det    = Detector.instance();

   BField = ((Field_Strength) det.get("Field_Strength")).getField();

   // The new track replaces the stored one and drives the weight matrix; initArrays then refreshes
   // wm and wma.
   track = new ReconstructedTrack(BField,tstsPrm);

   Wm.putTrack(track);

   initArrays();

  }

  /**
   * Returns vector of residuals
   */

  private void getResiduals(double[] res){

   int          i, nps;
   double       invr;

   df.setMaximumFractionDigits(5);

   // Here nps counts fit points, and the z residual of point i sits at i+nps.
   nps = nvlrs + ntlrs + 1;

   for(i=0;i<nps;i++){
    // Point 0 and any inactive point always get zero residuals.
    if(i==0){
     res[i] = 0.;
     res[i+nps] = 0.;
    }
    if(!active[i]){  // layer contains no point 
     res[i]=0.;
     res[i+nps]=0.;
    }
/// Getting residuals

    if(i!=0&&active[i]){
     // The phi difference is scaled by the point radius into an arc length, so it can share units
     // with the z residual in the weight matrix.
     invr=lrsr[i];
     res[i]=(trkphi[i]-hitsphi[i])*invr;
     res[i+nps]=trkz[i]-hitsz[i];
    }

   } // end i loop

    // Prints points 7 onward once, then clears the switch.
    if(printRes){
     printRes = false;
     for(i=7;i<nps;i++){
      System.out.println("point "+i+" trkphi= "+df.format(trkphi[i])
         +"  hitphi= "+ df.format(hitsphi[i])
         +" res= "+df.format(res[i]));
     }
    }

  } // end getResiduals

  public boolean fitSuccess(){ return success; }

  public void setTracker(Tracker t){ tpc = t; }

  /**
   * erma is set only by a successful fit.
   */
  public double[][] getErrorMatrix(){
   return erma.getArray();
  }

  /**
   * Counts number of layers (points) available on track
   */

  private void countPoints(){

   int         i;
   int         nps;
   int         nlayers;
   int         nvbar, nlvb, by;

   double      r1,r2,h,r,z;
   PropertySet det_vxd;
   PropertySet det_tpc;

   // VXD layers are spaced evenly from each barrel's inner radius: r1 = 1.2, r2 = 2.2 and 2 layers
   // give h = 0.5 and radii 1.2 and 1.7.
   det_vxd = (PropertySet)det.get("MultiLayer_VERTX_Barrel");

   nvlrs = 0;

   // nps is the size of the weight matrix and caps the number of fit points.
   nps = wma[0].length;

   if(det_vxd != null) {

     if(debug)System.out.println("Processing VXD");

       nvbar=(int)det_vxd.getDouble("num_of_barrels");

       for(by=1; by<nvbar+1; by++){

        r1 = det_vxd.getDouble("inner_radius"+by);
        r2 = det_vxd.getDouble("outer_radius"+by);
        nlvb=(int)det_vxd.getDouble("layers"+by);
        h = (r2-r1)/det_vxd.getDouble("layers"+by);

        if(debug){
         System.out.println("barrel "+by+" layers "+nlvb+
                                " in.r "+r1+" out.r "+r2);
        }

        for(i=0;i<nlvb;i++){
         r = r1+i*h;

         lrsr[nvlrs+1] = r;
         slrsr[nvlrs+1] = r;
         nvlrs++;
        } // end layers loop
       } // end barrel loop

    } // end if for VXD


  ntlrs = 0;

     det_tpc = (PropertySet)det.get("MultiLayer_TRACK_Barrel");

     if(det_tpc != null){

      if(debug)System.out.println("Processing TPC");

      nvbar=(int)det_tpc.getDouble("num_of_barrels");

      nlvb = 0;

      for(by=1; by<nvbar+1;by++){
        nlvb += (int)det_tpc.getDouble("layers"+by);
      }

      ngrp = 1;

      // Above 36 layers the TPC layers are merged into groups: 144 layers give ngrp = 12, each
      // group one fit point.
      if(nlvb>36) ngrp = nlvb/12;
      if(debug){
       System.out.println("Number of barrels: "+nvbar);
       System.out.println("Total number of layers: "+nlvb);
       System.out.println("Number of layers in TPC group is "+ngrp);
      }

      int jl=0;
      int kj = 0;
      double rsum = 0.;
      boolean    contTpc = true;

      // The barrel loop walks every layer once, after which jl equals nlvb and the while loop
      // ends.
      while(jl<nlvb&&contTpc){
       for(by=1; by<nvbar+1;by++){
        r1 = det_tpc.getDouble("inner_radius"+by);
        r2 = det_tpc.getDouble("outer_radius"+by);
        z = det_tpc.getDouble("z_outer"+by);
        h = 0.;
        nlayers=(int)det_tpc.getDouble("layers"+by);
        if(nlayers>0)h = (r2-r1)/det_tpc.getDouble("layers"+by);

        for(i=0;i<nlayers;i++){

         if(jl%(ngrp)==0){
          kj=0; rsum = 0.;
         }

         kj++;

         // Single TPC layers sit at mid-cell radius r1 + (i+0.5)h.
         slrsr[nvlrs+1+jl] = r1+i*h+0.5*h;    // every layer's radius

         rsum += slrsr[nvlrs+1+jl];
         // At the last layer of a group, the mean of its layer radii becomes the fit-point radius.
         if(jl%(ngrp)==(ngrp-1)){              // last in the group
          rsum = rsum/(double)kj;
          lrsr[nvlrs+ntlrs+1] = rsum;       // group radius
          swmr.swim(rsum,z);
          // A group counts only while the swimmer reports plane 1 at that radius and z; any other
          // value ends the TPC scan.
          if(swmr.getPlane()==1){
           ntlrs++;
          }
          if(swmr.getPlane()!=1)contTpc=false;
         }
         jl++;
         // Also stops once the residual entries would no longer fit inside the weight matrix.
         if(2*(nvlrs+ntlrs+1)>nps-1)contTpc=false; 
          if(jl>nlvb)contTpc=false;
         if(contTpc==false)break;
        } // end layers loop
        if(contTpc==false)break;
       } // end barrel loop
       if(contTpc==false)break;
      }
      if(debug)System.out.println("FitTrack::doFit: nvlrs = "+nvlrs+" ntlrs = "+
                                  ntlrs);
     } // end if for TPC

     // Fewer than five fit points cannot fix five parameters, so the track is marked bad.
     if(ntlrs+nvlrs<5)badTrack = true;

      if(badTrack){
       int ktl = ntlrs+nvlrs;
       if(debug)System.out.println("Track too short, only "+ktl+" points available for fitting");
      }

  } // end countPoints

  /**
   * Picks the best hit on every layer, fills hit positions of the fit points
   * (TPC layers are averaged in groups of ngrp), marks active points and
   * calculates the number of degrees of freedom
   */

  private void fillHits(someHit[][] hitsH,int[] nlhits){
   int        i, k, l, il; 
   int        nps;  
   double[]   lhi = new double[MaxLayerHits];    // weighted residual of every hit of a layer
   double[]   phl = new double[MaxLayersNmbr];   // track phi on every layer
   double[]   zhl = new double[MaxLayersNmbr];   // track z on every layer
   double[]   lchi = new double[MaxLayersNmbr];  // best hit value of every layer
   double[]   hf = new double[3];
   double[]   xf = new double[3];
   double[]   mcl = new double[MaxLayersNmbr];   // best hit value of every fit point
   double     r;
   double[]   p;
   int        ichg;
   double     mcin = 9.9999999e7;
   double     dfisum, dzsum, rsum, nsum;
   int        ngr, lprev;

   // Each layer that has hits takes the radius of its first hit, replacing the geometric radius
   // from countPoints.
   for(i=1; i<nvlrs+ntlrs*ngrp+1; i++){
    if(nlhits[i]>0){
     r=Math.sqrt(hitsH[i][0].pnt[0]*hitsH[i][0].pnt[0]+
                 hitsH[i][0].pnt[1]*hitsH[i][0].pnt[1]);
     slrsr[i]=r;   // every layer radius
    }
   }

   if(debug)System.out.println("Layer radii extracted");

   // Start point and momentum are built from tkpar as in getTrkInters and swum to every single
   // layer for phl and zhl.
   hf[0] = tkpar.get_d0()*Math.cos(tkpar.get_phi0()+halfpi);
   hf[1] = tkpar.get_d0()*Math.sin(tkpar.get_phi0()+halfpi);
   hf[2] = tkpar.get_z0();
   double bfc = 0.003*BField;
   double pt=bfc/Math.abs(tkpar.get_omega());
   xf[0] = pt*Math.cos(tkpar.get_phi0());
   xf[1] = pt*Math.sin(tkpar.get_phi0());
   xf[2] = pt*tkpar.get_s();
   ichg = tkpar.get_omega() > 0. ? 1 : -1;
   swmr.swim(xf,hf,ichg);

   for(l=1; l<nvlrs+ntlrs*ngrp+1; l++){
    r = slrsr[l];
    swmr.swim(r);
    xf = swmr.getIntersect();
    zhl[l]=xf[2];
    phl[l] = Math.atan2(xf[1],xf[0]);
   }

   if(debug)System.out.println("Track swam through all layers");

   // mcl tracks the best hit value per fit point and is only printed in debug mode.
   for(l=0; l<MaxLayersNmbr; l++)mcl[l] = mcin;

   dfisum=0.; dzsum=0.; rsum=0.; nsum=0.;
   ngr = 0;

   nps = nvlrs + ntlrs + 1;

   lprev = 0;

   for(il=1; il<nvlrs+ntlrs*ngrp+1; il++){

    int     ilnps=il;   // fit point the layer belongs to

    // TPC layers map to their group's point: with nvlrs = 5 and ngrp = 12, layer slot 30 gives
    // 5+1+24/12 = point 8.
    if(il>nvlrs)ilnps = nvlrs + 1 + (il-nvlrs-1)/ngrp;
    // Stops once the z entry of the point would fall outside the weight matrix.
    if(ilnps+nps>wma[0].length-1) break;

    int     chlr=0;
    double  chio=0.;
    // Each hit is scored by its arc and z distance from the track, weighted with the diagonal
    // weights of that point.
    if(nlhits[il]>0){
     for(i=0;i<nlhits[il];i++){
      p = hitsH[il][i].getPoint();
      double dfi = (Math.atan2(p[1],p[0])-phl[il])*slrsr[il];
      double dz  = p[2]-zhl[il];
      lhi[i] = wma[ilnps][ilnps]*dfi*dfi+wma[nps+ilnps][nps+ilnps]*dz*dz;
     } // end loop on hits
     // The lowest score wins, and the first hit wins a tie; a layer with no hits keeps chlr = 0
     // and chio = 0.
     chio = lhi[0];
     chlr = 0;
     for(i=0;i<nlhits[il];i++){
      if(lhi[i]<chio){
       chio=lhi[i]; chlr=i;
      }
     }
    } // end best hit if

    lchi[il] = chio;          // layer chi2

    // For TPC layers ngr counts finished groups, so ipnt equals ilnps.
    int ipnt = il<nvlrs+1 ? il : nvlrs+1+ngr;

    // A VXD point can only become active while useVXD is set.
    if(nlhits[il]>0&&(chio<100000.||acceptAll)&&(il>nvlrs||useVXD))active[ipnt]=true;
    if(ipnt!=lprev)mcl[ipnt] = chio;
    if(mcl[ipnt]>chio)mcl[ipnt] = chio;
    lprev = ipnt;

    // good repeats the activation test without the useVXD term, so VXD hit positions are still
    // filled when VXD points are off.
    boolean good = nlhits[il]>0&&(chio<100000.||acceptAll);
    double[] xyz = new double[3];
    double   fih = 0.;
    if(good){
     for(k=0;k<3;k++)xyz[k] = hitsH[il][chlr].getPoint()[k];
     fih = Math.atan2(xyz[1],xyz[0]);
    }

    hitsphi[il] = 0.;
    hitsz[il] = 0.;

    // A VXD point uses its best hit directly, including its radius.
    if(il<nvlrs+1&&good){
     lrsr[il] = Math.sqrt(xyz[0]*xyz[0]+xyz[1]*xyz[1]);
     hitsphi[il] = fih;
     hitsz[il] = xyz[2];
    }

    if(il>nvlrs){
     if((il-nvlrs-1)%ngrp==0){          // first layer of a group
      dfisum=0.; dzsum=0.; rsum=0.; nsum=0.;
     }
     // For TPC layers, each good hit adds its arc and z offset from the track at its own layer.
     if(good&&(lchi[il]<100000.||acceptAll)){
      dfisum += (fih-phl[il])*slrsr[il];
      dzsum += xyz[2]-zhl[il];
      rsum += slrsr[il];
      nsum += 1.;
     }
     // At the group's end the mean offsets are added to the track position at the group's mean
     // radius, giving one measurement per group; with no good hit nsum stays 0, but that group's
     // point was never activated.
     if((il-nvlrs-1)%ngrp==ngrp-1){     // last layer of a group
      if(nsum>0.){
       dfisum /= nsum;
       dzsum /= nsum;
       rsum /= nsum;
      }
      swmr.swim(rsum);
      xf = swmr.getIntersect();
      hitsz[ipnt] = xf[2]+dzsum;
      hitsphi[ipnt] = Math.atan2(xf[1],xf[0])+dfisum/rsum;
      lrsr[ipnt] = rsum;           // group radius
      ngr++;
     }
    }

   } // end layer loop

   if(debug){
    for(i=0;i<nvlrs+ntlrs+1;i++){
     System.out.println("Best meas. chi2 for pnt "+i+" is "+mcl[i]);
    }
   }

   NDoF = 0.;
   // A point also needs the weight matrix to mark it active.
   for(i=1;i<nvlrs+ntlrs+1;i++){
    active[i] = active[i]&&Wm.getActive()[i];
    if(active[i])NDoF += 1.;
   }
   // Six active points give NDoF = 2*6-5 = 7.
   NDoF = 2.*NDoF-5.;

   if(debug)System.out.println(" NDoF = "+df.format(NDoF));

   // Fewer than four active points mark the track bad.
   if(NDoF<3.){
    if(debug)System.out.println("Too little points: NDoF = "+NDoF);
    badTrack = true;
   }

  } //end fillHits

  private void initSwimmer(){

   BField = ((Field_Strength) det.get("Field_Strength")).getField();

   if(debug)System.out.println("FitTrack:: BField = "+BField);

   swmr.setBField(BField);

   // Swims from the stored origin and momentum with the track charge.
   swmr.swim(p0,r0,tchg);

  } // end initSwimmer

  /**
   * Gets assigned track hits as points and puts them into layerhits[][]
   */

  private void getCandidateHits(){

   int                 i, j, k, nhit;
   TrkHitOnTrk         hth; 
   double              rxy;

   someHit[]             hit = new someHit[1];
   // Candidate hits are already assigned, so none is rejected for its distance to the track.
   acceptAll = true; 

   nhit = hitlist.getNHits();

   if(debug)System.out.println("track hot list contains "+nhit+" hits");

   for(i=0;i<nvlrs+ntlrs+1;i++)active[i]=false;

   for(i=0; i<MaxLayersNmbr; i++)nlhits[i] = 0;
 
   for(i=0; i<nhit; i++){
    hth = hitlist.get(i);
    j = 0;
    rxy=Math.sqrt(hth.x*hth.x+hth.y*hth.y);
    // A hit goes to the layer whose radius is within 0.9 of its transverse radius; if several
    // match, the last one wins, and with no match j stays 0 and the hit is dropped.
    for(k=1; k<nvlrs+ntlrs*ngrp+1; k++){
     if(Math.abs(rxy-slrsr[k])<0.9){
      j = k;
     }
    }
    
    hit[0] = new someHit();
    hit[0].putX(hth.x);
    hit[0].putY(hth.y);
    hit[0].putZ(hth.z);
    // Each layer holds one hit; a later hit on the same layer replaces the earlier one.
    if(j>0){
     layerhits[j][0] = hit[0];
     nlhits[j] = 1;
    }
    if(debug)System.out.println("hit "+i+" radius= "+rxy+" lin= "+
                                  j+" layer r.= "+slrsr[j]);
   }

   fillHits(layerhits,nlhits);

  } // end getCandidateHits

  /**
   * Needed before doFitTrack; it supplies the track, the weight matrix, the arrays and det.
   */
  public void putTrack(Track track){

   this.track = track;

   if(debug)System.out.println("FitTrack:: calculating weight matrix");

   Wm.putTrack(track);

   initArrays();

   det    = Detector.instance();

  } // end putTrack(Track track)

  /**
   * Fits the track candidate
   */

  public void doFitCandidate(){

   tkpar.put_d0(trcan.getTrkParams().get_d0());
   tkpar.put_phi0(trcan.getTrkParams().get_phi0());
   tkpar.put_omega(trcan.getTrkParams().get_omega());
   tkpar.put_z0(trcan.getTrkParams().get_z0());
   tkpar.put_s(trcan.getTrkParams().get_s());

   tchg = tkpar.get_omega() > 0. ? 1 : -1;

   BField = ((Field_Strength) det.get("Field_Strength")).getField();

   double    r0 = 100.; // starting radius
   double    rL =500.; // last radius

   // This path reads BField but does not pass it to the swimmer, which keeps the field it was last
   // given.
   swmr.swim(tkpar,r0,rL);  // swimm through the entire tracker device

   success = false;
   badTrack = false;

   // countPoints may mark the track bad, which the check after getCandidateHits catches.
   countPoints();           // count number of points on track

   if(debug)System.out.println("Calculating intersections");

   getTrkInters(tkpar);

   if(debug)System.out.println("Extracting hits");

   getCandidateHits(); // defines points of track (active[]==true)

   if(badTrack)return;

   if(debug)System.out.println("Starting itterations");

    doItterate();

  } // end doFitCandidate

  /**
   * Calculates points of track helix crossings with layers
   * (points are written into trkphi[],trkz[])
   */

   private void getTrkInters(TrkParams trkp){     

   int            j;
   double[]       hf = new double[3];
   double[]       xf = new double[3];
   double         r;
   int            ichg;

   // Transverse momentum is recovered from omega and the field, the inverse of the omega estimate
   // in doFitTrack.
   double  pt=0.003*BField/Math.abs(trkp.omega);

   // The helix starts at the point of closest approach, d0 along phi0 + pi/2, at height z0.
   hf[0] = trkp.d0*Math.cos(trkp.phi0+halfpi);
   hf[1] = trkp.d0*Math.sin(trkp.phi0+halfpi);
   hf[2] = trkp.z0;
   xf[0] = pt*Math.cos(trkp.phi0);
   xf[1] = pt*Math.sin(trkp.phi0);
   xf[2] = pt*trkp.s;
   ichg = trkp.omega > 0. ? 1 : -1;

    swmr.swim(xf,hf,ichg);

    // Swims to each fit-point radius in lrsr and stores phi and z there, which getResiduals
    // compares with the hits.
    for(j=1; j<nvlrs+ntlrs+1; j++){
     r = lrsr[j];
     swmr.swim(r);
     xf = swmr.getIntersect();
     trkz[j] = xf[2];
     trkphi[j] = Math.atan2(xf[1],xf[0]);
    }

  }

  /**
   * Gets assigned track hits and puts them in the format of the hits class
   * variables 
   */

  private void getTrackHits(int trkIndex){

   int             i, ilr, nhpt, nps;
   double[]        xyz;
   double          rxy, rmin;

   someHit[]        hit;

   hit = new someHit[1];

   acceptAll = true; 

   nps = nvlrs + ntlrs + 1;
   for(i=0;i<nps;i++)active[i]=false;

   for(i=0; i<MaxLayersNmbr; i++)nlhits[i] = 0;


   // TPC points are kept only beyond the outermost VXD layer radius plus 0.2.
   rmin = slrsr[nvlrs]+0.2;

// getting vxd hits

     nhpt =  useVXD ? vxd.getNPoints(trkIndex) : 0;
     for(int it=1;it<nhpt+1;it++){
      xyz = vxd.getTrkPoint(trkIndex,it);

      ilr = vxd.getTrkHit(trkIndex,it).getLayer(); 

      // VXD layer numbers above 127 have 128 removed, as in getHits.
      if(ilr>127)ilr = ilr-128;
      hit[0] = new someHit();
        hit[0].putPoint(xyz);
        // VXD points use 1-based indices, and a later point on the same layer replaces an earlier
        // one.
        layerhits[ilr+1][0] = hit[0];
        nlhits[ilr+1] = 1;
     }

// getting tpc hits


   nhpt =  tpc.getNPoints(trkIndex);
   for(int it=1;it<nhpt+1;it++){
    xyz = tpc.getTrkPoint(trkIndex,it);

    rxy = Math.sqrt(xyz[0]*xyz[0]+xyz[1]*xyz[1] );

    ilr = tpc.getTrkHit(trkIndex,it).getLayer(); 
    // Tracker layers are shifted past the VXD slots.
    ilr = ilr + nvlrs + 1;

    if(rxy>rmin){
     hit[0] = new someHit();
     hit[0].putPoint(xyz);
     layerhits[ilr][0] = hit[0];
     nlhits[ilr] = 1;
    }

    }
    df.setMaximumFractionDigits(3);
    fillHits(layerhits,nlhits);
  }

  /**
   * Holds one hit position as x, y, z.
   */
  private class someHit{

   public double[]        pnt;

   public someHit(){

    pnt = new double[3];

   }

   public void putZ(double z){ pnt[2] = z; }
   public void putX(double x){ pnt[0] = x; }
   public void putY(double y){ pnt[1] = y; }
   /**
    * Copies the three values, so later changes to the passed array do not reach the hit.
    */
   public void putPoint(double[] p){ 
    pnt[0] = p[0];
    pnt[1] = p[1]; 
    pnt[2] = p[2];
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   public double[] getPoint(){ return pnt; }

  }

 /**
  * Valid after a fit; getChi2 and fitSuccess show whether it converged.
  */
 public TrkParams getFittedParams(){ return tkpar; }

} // end class FitTrack
