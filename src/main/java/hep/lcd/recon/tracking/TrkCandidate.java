/*
 * Builds a track candidate from an ordered hit list and starting helix parameters, tags it with
 * the MC particle that contributes the most hits, and then refines and scores it. recalculateTrack
 * reduces the hits to three averaged points through getTrackHits, fits a circle through them, and
 * overwrites d0, phi0, curvature, z0 and s in params. calcChiSq reuses the circle data that this
 * fit stores in fields to sum per-hit residuals, count usable hits and extrapolate to the EMCal.
 * The shared HelicalSwimmer is swum again before every lookup, so each getIntersect call reads the
 * result of the latest swim. Static first* flags limit diagnostic printing to one occurrence
 * across all instances.
 */
package hep.lcd.recon.tracking;

import hep.analysis.Histogram;
import hep.lcd.event.MCParticle;

import java.util.Enumeration;
import java.util.Hashtable;

public class TrkCandidate {
    /**
     * Cleared by calcChiSq when fewer than five hits pass both residual cuts.
     */
    public boolean Candidate = true;
    
    public int trkNum;
    
    public TrkHotList hits;
    
    public TrkParams params;
    
    public TrkExtrap extrap;
    
    /**
     * Sum of al²+Zz² over the hits that pass both cuts; reset at the start of each calcChiSq call.
     */
    public double chiSq = 0.;
    
    /**
     * Count of active hits that passed both the transverse and z cuts in the last calcChiSq call.
     */
    public int npteff = 0;
    
    public MCParticle mcpart;
    
    /**
     * Fraction of MC-linked hits that come from mcpart; stays 0 when at most one hit is MC-linked.
     */
    public double gdmcfr = 0.;
    
    /**
     * These static debug flags are shared by every instance and are cleared by the method that
     * prints, so each printout appears once per run rather than once per track.
     */
    public static boolean firstTrkCand = false;
    
    public static boolean firstRecalTrk = false;
    
    public static boolean firstCalcChiSq = false;
    
    public static boolean firstFailBW = false;
    
    /**
     * Counts calcChiSq calls across all instances; per-hit histograms are filled only while this
     * count is at most 100.
     */
    public static int nCalc = 0;
    
    /**
     * Instance switches for filling named histograms: Hstd for chi-square summaries, Hpnts for
     * point diagnostics, Htrks for fitted parameters, Hdiff for fit-minus-previous differences,
     * and Htest for helix comparisons.
     */
    boolean Hstd = false;
    
    boolean Hpnts = false;
    
    boolean Htrks = false;
    
    boolean Hdiff = false;
    
    boolean Htest = false;
    
    /**
     * getIntersect reads the last swim, so every use must swim to a radius first and then read the
     * intersection, in that order.
     */
    private HelicalSwimmer helix;
    
    /**
     * trackPar must hold at least five values, in the order d0, phi0, curvature, z0, tan(dip).
     */
    public TrkCandidate(int number, TrkHotList hits, double[] trackPar) {
        trkNum = number;
        this.hits = hits;
        
        // Set initial track parameters.
        double d0 = trackPar[0];
        double phi0 = trackPar[1];
        double curv = trackPar[2];
        double z0 = trackPar[3];
        double tandip = trackPar[4];
        params = new TrkParams(d0, phi0, curv, z0, tandip);
        
        // The constructor's swimmer uses these fixed bounds, not the Specifications values that
        // doExtrap reads.
        double rout = 200.;
        double zout = 500.;
        helix = new HelicalSwimmer(params,rout,zout);
        
        // -- Find the MCParticle that contributes the most hits to this
        // TrkCandidate.
        int nhits = hits.nhits;
        double htswmci = 0;
        // Counts hits per MCParticle; hits with no MC link are skipped and are not counted in
        // htswmci.
        Hashtable hash = new Hashtable();
        for ( int i = 0; i < nhits; i++ ) {
            TrkHitOnTrk hot = hits.get(i);
            MCParticle mcp = hot.getMCParticle();
            int cont = 0;
            if ( mcp != null ) {
                htswmci += 1;
                Object ocont = hash.get(mcp);
                if ( ocont != null ) {
                    Integer icont = (Integer) ocont;
                    cont = icont.intValue();
                }
                cont++;
                Integer ncont = new Integer(cont);
                hash.put(mcp,ncont);
            }
        } // End loop over hits.
        Enumeration mcps = hash.keys();
        MCParticle mcpm = null;
        int maxco = 0;
        while ( mcps.hasMoreElements() ) {
            MCParticle mcp = (MCParticle) mcps.nextElement();
            Integer icont = (Integer) hash.get(mcp);
            int cont = 0;
            if ( icont != null ) cont = icont.intValue();
            // The strict comparison keeps the first particle found at the maximum; Hashtable
            // enumeration order is unspecified, so which particle wins a tie is arbitrary.
            if ( cont > maxco ) {
                mcpm = mcp;
                maxco = cont;
            }
        } // End loop over MC particles.
        if ( maxco > 0 ) mcpart = mcpm;
        double mcsam = (double) maxco;
        // Needs at least two MC-linked hits; e.g. 8 linked hits, 6 of them from one particle, give
        // gdmcfr = 0.75, while a single linked hit leaves mcpart null and gdmcfr 0.
        if ( htswmci > 1 ) {
            gdmcfr = mcsam / htswmci;
        } else {
            mcpart = null;
        }
        if ( firstTrkCand ) {
            print();
            firstTrkCand = false;
        }
    }
    
    public boolean isCandidate() {return Candidate;}
    
    public int getTrkNum() {
        return(trkNum);
    }
    
    public TrkHotList getHotList() {
        return(hits);
    }
    
    public TrkParams getTrkParams() {
        return(params);
    }
    
    public TrkExtrap getTrkExtrap() {
        return(extrap);
    }
    
    public double get_d0() {
        return params.get_d0();
    }
    public double get_phi0() {
        return params.get_phi0();
    }
    public double get_omega() {
        return params.get_omega();
    }
    public double get_z0() {
        return params.get_z0();
    }
    public double get_s() {
        return params.get_s();
    }
    public double get_curv() {
        return params.get_curv();
    }
    public double get_tandip() {
        return params.get_tandip();
    }
    
    public MCParticle getMCParticle() {return(mcpart);}
    
    public double getFrHtsSameMC() {return(gdmcfr);}
    
    /**
     * Returns three synthetic points (inner, middle, outer). Each is the mean azimuth and z offset
     * of up to nine active hits from the current helix, applied again to the helix point at the
     * hits' mean radius. The list is expected to be ordered along the track; the middle block is
     * taken around index nhits/2.
     */
    public TrkHitOnTrk[] getTrackHits() {
        
        if ( firstRecalTrk ) System.out.println("TrkCandidate::getTrackHits: ");
        
        int nhits = hits.nhits;
        if ( Hpnts ) Histogram.find("nhits").fill(nhits);
        
        int n = 0;
        double ph = 0.;
        double r = 0.;
        double x = 0.;
        double y = 0.;
        double z = 0.;
        double rl = 0.;
        double[] xc = new double[3];
        double phx = 0.;
        double php = 0.;
        double dph = 0.;
        
        // Average point from up to nine active hits in the first third.
        for ( int i=0; i<nhits/3; i++ ) {
            TrkHitOnTrk hot = hits.get(i);
            if ( hot.isActive ) {
                // Swimming to the hit's transverse radius gives the helix point at that same
                // radius, so only azimuth and z can differ.
                rl = Math.sqrt(hot.x*hot.x + hot.y*hot.y);
                helix.swim(rl);
                xc = helix.getIntersect();
                phx = Math.atan2(xc[1], xc[0]);
                php = Math.atan2(hot.y, hot.x);
                dph = php - phx;
                // Unwraps the azimuth difference across ±π: e.g. php=3.1 and phx=-3.1 give 6.2;
                // phx then becomes about 3.183 and dph about -0.083.
                if ( Math.abs(dph) > Math.PI ) {
                    if ( php < 0 ) php += 2*Math.PI;
                    if ( phx < 0 ) phx += 2*Math.PI;
                    dph = php - phx;
                }
                n++;
                ph += dph;
                r += rl;
                z += hot.z - xc[2];
                if ( n == 9 ) break;
            }
        }
        // With no active hits the sums stay zero, so the helix is swum to radius 0 and no offset
        // is applied.
        if ( n > 0 ) {
            ph /= n;
            r /= n;
            z /= n;
        } else {
            System.err.println(" *** No active hits in first third of list. *** ");
        }
        
        // Applies the mean offsets to the helix point at the mean radius, so the result follows
        // the hits rather than lying on the helix itself.
        helix.swim(r);
        xc = helix.getIntersect();
        phx = Math.atan2(xc[1], xc[0]);
        php = phx + ph;
        z += xc[2];
        x = r * Math.cos(php);
        y = r * Math.sin(php);
        TrkHitOnTrk inner = new TrkHitOnTrk("Avg", x, y, z);
        
        n=0;
        x=0.;
        y=0.;
        z=0.;
        ph=0.;
        r=0.;
        
        // Average point from hits taken alternately on both sides
        // of the central hit.
        int nhalf = nhits/2;
        // Visits nhalf, nhalf-1, nhalf+1, nhalf-2, nhalf+2, and so on; e.g. nhits=30 gives
        // nhalf=15 and i<5, so indices 15,14,16,13,17,12,18,11,19.
        for ( int i=0; i<nhits/6; i++ ) {
            for ( int j=-i; j<=i; j+=(i == 0 ? 1 : 2*i) ) {
                TrkHitOnTrk hot = hits.get(nhalf + j);
                if ( hot.isActive ) {
                    rl = Math.sqrt(hot.x*hot.x + hot.y*hot.y);
                    helix.swim(rl);
                    xc = helix.getIntersect();
                    phx = Math.atan2(xc[1], xc[0]);
                    php = Math.atan2(hot.y, hot.x);
                    dph = php - phx;
                    if ( Math.abs(dph) > Math.PI ) {
                        if ( php < 0 ) php += 2*Math.PI;
                        if ( phx < 0 ) phx += 2*Math.PI;
                        dph = php - phx;
                    }
                    n++;
                    ph += dph;
                    r += rl;
                    z += hot.z - xc[2];
                    // For i==0 the inner loop has only one index anyway; n==9 is checked again
                    // after the inner loop so that the outer loop stops too.
                    if ( i == 0 || n == 9 ) break;
                }
            }
            if ( n == 9 ) break;
        }
        if ( n > 0 ) {
            ph /= n;
            r /= n;
            z /= n;
        } else {
            System.err.println(" *** No active hits in 2nd third of list. *** ");
        }
        
        helix.swim(r);
        xc = helix.getIntersect();
        phx = Math.atan2(xc[1], xc[0]);
        php = phx + ph;
        z += xc[2];
        x = r * Math.cos(php);
        y = r * Math.sin(php);
        TrkHitOnTrk middle = new TrkHitOnTrk("Avg", x, y, z);
        
        n=0;
        x=0.;
        y=0.;
        z=0.;
        ph=0.;
        r=0.;
        
        // Average point from up to nine active hits in the last third,
        // counting back from the end of the list.
        for ( int i=nhits-1; i>2*(nhits/3); i-- ) {
            TrkHitOnTrk hot = hits.get(i);
            if ( hot.isActive ) {
                rl = Math.sqrt(hot.x*hot.x + hot.y*hot.y);
                helix.swim(rl);
                xc = helix.getIntersect();
                phx = Math.atan2(xc[1], xc[0]);
                php = Math.atan2(hot.y, hot.x);
                dph = php - phx;
                if ( Math.abs(dph) > Math.PI ) {
                    if ( php < 0 ) php += 2*Math.PI;
                    if ( phx < 0 ) phx += 2*Math.PI;
                    dph = php - phx;
                }
                n++;
                ph += dph;
                r += rl;
                z += hot.z - xc[2];
                if ( i == 0 || n == 9 ) break;
            }
        }
        if ( n > 0 ) {
            ph /= n;
            r /= n;
            z /= n;
        } else {
            System.err.println(" *** No active hits in last third of list. *** ");
        }
        
        helix.swim(r);
        xc = helix.getIntersect();
        phx = Math.atan2(xc[1], xc[0]);
        php = phx + ph;
        z += xc[2];
        x = r * Math.cos(php);
        y = r * Math.sin(php);
        TrkHitOnTrk outer = new TrkHitOnTrk("Avg", x, y, z);
        
        TrkHitOnTrk[] selection = {inner, middle, outer};
        return(selection);
        
    }
    
    /**
     * Refits the circle through the three averaged points and rewrites params. It also stores the
     * circle data (d, xc, yc, xxc, yyc, gamma1, gamma2, curv, tz, si) that calcChiSq depends on.
     */
    public void recalculateTrack(Specifications specs) {
        
        if ( firstRecalTrk ) {
            System.out.println("TrkCandidate::recalculateTrack: ");
            firstRecalTrk = false;
        }
        
        TrkHitOnTrk[] trackHits = getTrackHits();
        TrkHitOnTrk inner = trackHits[0];
        TrkHitOnTrk middle = trackHits[1];
        TrkHitOnTrk outer = trackHits[2];
        
        // -- Use three averaged points spread along the track length
        //    (inner, middle, outer).
        
        double[] P = new double[4];
        double[] Q = new double[4];
        double[] R = new double[4];
        
        int foundBranch = 0;
        
        // Indices 1 to 3 hold the x and y differences of the chords inner-middle, middle-outer and
        // outer-inner; R holds the squared chord lengths, and index 0 is unused.
        P[1] = inner.x - middle.x;
        P[2] = middle.x - outer.x;
        P[3] = outer.x - inner.x;
        
        Q[1] = inner.y - middle.y;
        Q[2] = middle.y - outer.y;
        Q[3] = outer.y - inner.y;
        
        for ( int j=1; j<=3; j++ ) R[j] = P[j]*P[j] + Q[j]*Q[j];
        
        // R[j] > Rc means chord j squared exceeds the sum of the other two, i.e. the angle
        // opposite that chord is obtuse, so at most one chord can qualify; e.g. R = {1, 1, 4}
        // gives Rc = 3, and only branch 3 is taken.
        double Rc = .5*(R[1] + R[2] + R[3]);
        
        // Decide which points correspond to d, m and t, depending on
        // which squared chord exceeds half the sum of all three.
        
        int Jd = 0;
        int Jm = 0;
        int Jt = 0;
        
        // Jm and Jt later select which chord's squared length and components feed the angles to m
        // and to t.
        if ( R[1] > Rc ) {
            foundBranch = 1;
            d = inner;// index d
            m = outer;// index m
            t = middle;// index t
            Jd = 2;
            Jm = 1;
            Jt = 3;
        }
        if ( R[2] > Rc ) {
            foundBranch = 2;
            d = middle;// index d
            m = inner;// index m
            t = outer;// index t
            Jd = 3;
            Jm = 2;
            Jt = 1;
        }
        if ( R[3] > Rc ) {
            foundBranch = 3;
            d = outer;// index d
            m = middle;// index m
            t = inner;// index t
            Jd = 1;
            Jm = 3;
            Jt = 2;
        }
        
        if ( firstRecalTrk ) System.out.println("  foundBranch = " + foundBranch);
        
        // When no chord dominates (an acute or right triangle), params stay as they were, but
        // recalculated is still set, so calcChiSq does not retry the fit.
        if ( foundBranch == 0 ) {
            recalculated = true;
            return;
        }
        
        double xd = d.x;
        double xm = m.x;
        double xt = t.x;
        double yd = d.y;
        double ym = m.y;
        double yt = t.y;
        double zd = d.z;
        double zm = m.z;
        double zt = t.z;
        // zDiff feeds only the printout and histogram.
        double zDiff = .5*(Math.abs(zd-zt) - Math.abs(zm-(zd+zt)));
        if ( firstRecalTrk ) System.out.println("  zDiff = " + zDiff);
        if ( Hpnts ) Histogram.find("zDiff").fill(zDiff);
        
        // Find circle center from the three points.
        
        double Pot = xt - xd;
        // Offsets measured from d: Pot and Qot point to t, Pom and Qom point to m.
        double Qot = yt - yd;
        double Pom = xm - xd;
        double Qom = ym - yd;
        
        double Rot = Pot*Pot + Qot*Qot;
        double Rom = Pom*Pom + Qom*Qom;
        
        double Aire = -(Pot*Qom - Pom*Qot)/2;// Signed area of triangle d, t, m
        if ( Hpnts ) Histogram.find("Aire").fill(Aire);
        if ( firstRecalTrk ) System.out.println("  Aire = " + Aire);
        // Collinear points give zero area; the tiny substitute avoids division by zero and places
        // the center very far away.
        if ( Aire == 0. ) Aire = 1.e-6;
        
        // These work out to -2 times the vector from d to the circle center, so xxc and yyc below
        // give the absolute center, and Dd = 2R² for radius R.
        double xc = -.5*(Rom*Qot - Rot*Qom)/Aire;
        double yc = -.5*(Rot*Pom - Rom*Pot)/Aire;
        
        double gamma1 = 2*xc*Aire;
        double gamma2 = 2*yc*Aire;
        double gammam = Math.sqrt(gamma1*gamma1 + gamma2*gamma2);
        
        double xxc = xd - .5*xc;
        double yyc = yd - .5*yc;
        
        double Dd = .5*(xc*xc + yc*yc);
        this.xc = xc;
        this.yc = yc;
        this.xxc = xxc;
        this.yyc = yyc;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gamma1 = gamma1;
        this.gamma2 = gamma2;
        // With gammam = 4|Aire|R this gives curv = -sign(Aire)/R; e.g. radius 50 with positive
        // Aire gives curv = -0.02.
        curv = -4*Aire/gammam; // track curvature
        
        // Find angles of trajectory traversal.
        
        double Psm = Dd - R[Jt];
        // Psm/Pvm and Pst/Pvt are cosine-like and sine-like pairs whose atan2 gives the angles sm
        // and st, measured about the center from d to m and from d to t.
        double Pvm = xc*Q[Jt] - yc*P[Jt];
        double Pst = Dd - R[Jm];
        double Pvt = -xc*Q[Jm] + yc*P[Jm];
        
        double sm = Math.atan2(Pvm, Psm);
        double st = Math.atan2(Pvt, Pst);
        
        double Psd = Dd - xd*xc - yd*yc;
        double Pvd = xc*yd - yc*xd;
        
        // Find displacement along beam axis per unit angle.
        
        double tz = (zt-zd)/st;
        // tz is the z advance per radian of turning, taken from d to t; dz0 checks how far m lies
        // from this linear z model.
        this.tz = tz;
        // The sense in which angles from d grow towards m and t, so 2 pi si is one turn along
        // the track.
        si = st < 0. ? -1. : 1.;
        double dz0 = zm - (zd + tz*sm);
        if ( firstRecalTrk ) System.out.println("  dz0 = " + dz0);
        if ( Hpnts ) Histogram.find("dz0").fill(dz0);
        
        // U and V are d's components along and perpendicular to the unit vector gamma/|gamma|,
        // which is parallel to (xc, yc) up to the sign of Aire.
        double U = (xd*gamma1 + yd*gamma2)/Math.sqrt(gamma1*gamma1 + gamma2*gamma2);
        // d0 comes from U, curv and the squared distance of d from the origin.
        double d0 = (2*U + curv*(xd*xd + yd*yd))/(2+.5*curv*(2*U + curv*(xd*xd + yd*yd)));
        
        // arcor is an angle about the circle center, used below with tz to carry z from zd back to
        // z0.
        double arcor = Math.atan2(-xc*yyc + yc*xxc, -xc*xxc - yc*yyc);
        
        double V = (xd*gamma2 - yd*gamma1)/Math.sqrt(gamma1*gamma1 + gamma2*gamma2);
        double PSI = Math.atan2(curv*V, 1 + curv*U);
        
        double av1 = Math.sin(PSI)/curv;
        double cosPsi = Math.cos(PSI);
        double av2 = 0.;
        // Both forms equal (1-cos PSI)/curv, since sin² = (1-cos)(1+cos); the second form avoids
        // cancellation when cos PSI is near 1.
        if ( cosPsi < 0. ) {
            av2 = (1. - cosPsi)/curv;
        } else {
            av2 = av1 * Math.sin(PSI)/(1.+cosPsi);
        }
        
        // Find direction of travel.
        
        double beta1 = (curv*(av1*gamma2 - av2*gamma1) + gamma1)/Math.sqrt(gamma1*gamma1 + gamma2*gamma2);
        double beta2 = (-curv*(av1*gamma1 + av2*gamma2) + gamma2)/Math.sqrt(gamma1*gamma1 + gamma2*gamma2);
        
        // phi0 is the azimuth of the travel direction (beta1, beta2) rotated by a quarter turn.
        double phi0 = Math.atan2(-beta1, beta2);
        
        double z0 = zd + tz*arcor;
        // One radian of turning spans 1/|curv| of transverse path, so s is, up to sign, dz per
        // unit transverse path length.
        double s = tz*curv;
        
        if ( Htrks ) {
            Histogram.find("d0").fill(d0);
            Histogram.find("phi0").fill(phi0);
            Histogram.find("curv").fill(curv);
            Histogram.find("z0").fill(z0);
            Histogram.find("s").fill(s);
        }
        // These compare against params before they are overwritten below, so the fills must stay
        // ahead of the put_ calls.
        if ( Hdiff ) {
            Histogram.find("diff. d0").fill(d0-params.d0);
            Histogram.find("diff. phi0").fill(phi0-params.phi0);
            Histogram.find("diff. omega").fill(curv-params.omega);
            Histogram.find("diff. z0").fill(z0-params.z0);
            Histogram.find("diff. s").fill(s-params.s);
        }
        
        params.put_d0(d0);
        params.put_phi0(phi0);
        params.put_curv(curv);
        params.put_z0(z0);
        params.put_s(s);
        
        // Clearing the static flag means the refit printout appears only for the first refit of
        // any candidate.
        firstRecalTrk = false;
        recalculated = true;
        
    }
    
    boolean recalculated = false;
    
    // For hit d & circle center
    TrkHitOnTrk d;
    TrkHitOnTrk m;
    TrkHitOnTrk t;
    double xd, xc, xxc, yd, yc, yyc, zd;
    double gamma1, gamma2, curv;
    
    /**
     * Scores the candidate against all its active hits, using the circle stored by
     * recalculateTrack (which it runs first if needed). It then extrapolates to the EMCal and
     * rejects the candidate when fewer than five hits pass both cuts.
     */
    public void calcChiSq(Specifications specs) {
        
        System.out.println("TrkCandidate::CalcChiSq: ");
        
        if ( firstCalcChiSq ) {
            System.out.println("TrkCandidate::CalcChiSq: ");
            System.out.println("  specs: r-phi,z resolutions = " +
                specs.getRPhiResolution() + "," +
                specs.getZResolution());
            firstCalc1 = true;
            firstCalc2 = true;
        }
        
        if ( !recalculated ) recalculateTrack(specs);
        
        // Initialize values to be returned.
        
        nCalc++;
        chiSq = 0.;
        npteff = 0;
        int npco = 0;
        // One full turn in the direction in which angles grow along the track.
        double pisi = 2*Math.PI*si;
        for ( int i=0; i<hits.nhits; i++ ) {
            TrkHitOnTrk hot = hits.get(i);
            if ( hot.isActive ) {
                // Calculate chisq contribution of current point.
                double xt = hot.x - xd;
                double yt = hot.y - yd;
                double Rdd = xt*xt + yt*yt;
                double pc = xt*xc + yt*yc;
                // Equals (|p-c|²-R²)/(2R) for hit p and center c, which is about the signed radial
                // distance of the hit from the circle; e.g. a hit 0.1 outside a circle of radius
                // 50 gives about 0.1001.
                double al = (Rdd + pc)/Math.sqrt(xc*xc + yc*yc);
                if ( Hpnts && nCalc <= 100 ) Histogram.find("al").fill(Math.abs(al));
                
                // Hits more than 10 from the circle are ignored entirely and add nothing to
                // npteff.
                boolean largeDev = Math.abs(al) > 10.;
                if ( !largeDev ) {
                    if ( Hpnts && nCalc <= 100 ) Histogram.find("al cand.").fill(Math.abs(al));
                    double ps = xc*yt - yc*xt;
                    double Dd = .5*(xc*xc + yc*yc);
                    // Raw turning angle from d to the hit about the center, in (-π, π].
                    double as = Math.atan2(ps, Dd + pc);
                    double pss = xd*yc - yd*xc;
                    boolean pow = pss*si > 0.;
                    boolean cote = ps*si < 0.;
                    
                    boolean crspc = hot.x*yyc - hot.y*xxc > 0.;// point to circle ctr coord.
                    boolean crsdc = xd*yyc - yd*xxc < 0.;// initial to circle ctr coord.
                    boolean cotec = !(crsdc ^ crspc);
                    if ( firstCalc1 ) System.out.println("  pow,cote,crspc,crsdc,cotec = " + pow + " " + cote + " " + crspc + " " + crsdc + " " + cotec);
                    
                    if ( firstCalc1 ) System.out.println("  OR !outt,outp,!cotec = " + !outt + " " + outp + " " + !cotec);
                    firstCalc1 = false;
                    double s;
                    // These tests choose whether to add or subtract one full turn (pisi) so that s
                    // can follow curling tracks; hits that take the first branch are skipped.
                    if ( outt && !outp && cotec ) {
                        // Track fails both walls check.
                        if ( firstFailBW ) {
                            System.out.println("  Track failing both walls check");
                            firstFailBW = false;
                        }
                        continue;
                    } else if ( outp && !outt ) {
                        boolean xorTemp3 = outp ^ pow;
                        if ( cote && !xorTemp3 ) {
                            as += pisi;
                        }
                        if ( !cote && xorTemp3 ) {
                            as -= pisi;
                        }
                        s = as;
                    } else if ( cotec ) {
                        // curling
                        if ( cote ) {
                            s = as + pisi;
                        } else {
                            s = as - pisi;
                        }
                    } else {
                        s = as;
                    }
                    
                    // z residual against the linear model zd + s*tz.
                    double Zz = hot.z - (zd + s*tz);
                    if ( firstCalc2 ) System.out.println("  Zz = " + Zz);
                    firstCalc2 = false;
                    if ( Hpnts && nCalc <= 100 ) Histogram.find("Zz").fill(Zz);
                    
                    // Only hits within 1 in z count; e.g. al=0.3 and Zz=0.4 add 0.25 to chiSq,
                    // given the unit errors below.
                    boolean smallZRes = Math.abs(Zz) < 1.0;
                    if ( smallZRes ) {
                        if ( Hpnts && nCalc <= 100 ) Histogram.find("Zz pass").fill(Zz);
                        npteff++;
                        double r = Math.sqrt( hot.x*hot.x + hot.y*hot.y );
                        double phi = Math.atan2( hot.y, hot.x );
                        // For Htest, the r-r1 check keeps only swims that actually reached the
                        // hit's radius.
                        helix.swim(r);
                        double[] point = helix.getIntersect();
                        double r1 = Math.sqrt( point[0]*point[0] + point[1]*point[1]);
                        double phi1 = Math.atan2( point[1], point[0]);
                        if ( Htest && nCalc <= 100 && Math.abs(r-r1) < .0001 )  {
                            Histogram.find("delta Z").fill(hot.z - point[2]);
                            double deltaRPhi = r * (phi - phi1);
                            Histogram.find("delta rphi").fill(deltaRPhi);
                        }
                        
                        double Dmas = 1.;
                        double Dzas = 1.;
                        double chis = (al/Dmas)*(al/Dmas) + (Zz/Dzas)*(Zz/Dzas);
                        if ( Hstd && nCalc <= 100 ) {
                            Histogram.find("Chis").fill(chis);
                            double resid = Math.sqrt(al*al+Zz*Zz);
                            Histogram.find("ResidXY").fill(al);
                            Histogram.find("ResidZ").fill(Zz);
                            Histogram.find("Resid").fill(resid);
                        }
                        
                        chiSq += chis;
                        if ( !cote ) npco++;
                    }
                }
            }
        } // End loop over hits
        
        // Extrapolate track to EMCal.
        helix.swim(specs.getEMCalExtrap());
        // Uses the constructor's helix with its fixed bounds, not the specs dimensions used in
        // doExtrap.
        extrap = new TrkExtrap(helix.getIntersect());
        
        // Fewer than five passing hits marks the candidate as rejected; chiSq and extrap are still
        // set.
        if ( npteff < 5 ) {
            System.out.println("TrkCandidate::calcChiSq: Track candidate w/ only " + npteff + " eff. points.");
            System.out.println("  nhits = " + hits.nhits);
            FailNpts = true;
            Candidate = false;
        }
        
        if ( Hstd ) {
            Histogram.find("ChiSq").fill(chiSq);
            Histogram.find("Npteff").fill(npteff);
            if ( npteff > 0 ) {
                double ChiSqN = chiSq/npteff;
                Histogram.find("ChiSqN").fill(ChiSqN);
            }
        }
        
        firstCalcChiSq = false;
        
    }
    
    boolean firstCalc1 = false;
    boolean firstCalc2 = false;
    boolean outt, outp;
    double si, tz;
    boolean FailNpts = false;
    
    /**
     * Replaces params with a copy of tp and extrapolates using a local swimmer, separate from the
     * helix field, built from the field and detector dimensions in specs.
     */
    public void doExtrap(TrkParams tp, Specifications specs) {
        params = new TrkParams(tp.get_d0(),tp.get_phi0(),tp.get_omega(),tp.get_z0(),tp.get_s());
        HelicalSwimmer helix = new HelicalSwimmer(params,specs.getBField(),
                                                  specs.getOuterRadius(),
                                                  specs.getHalfLength());
        helix.swim(specs.getEMCalExtrap());
        extrap = new TrkExtrap(helix.getIntersect());
        
    }
    
    public void print() {
        System.out.println("TrkCandidate:: Track candidate #" + trkNum);
        System.out.println("  parameters: \n    d0     = " + params.d0 + "\t" +
            "   phi0 = " + params.phi0 + "\n" +
            "    omega  = " + params.omega + "\t" +
            "   z0   = " + params.z0 + "\n" +
            "    s      = " + params.s);
    }
    
    /**
     * Prints at most npts leading hits, then an ellipsis and the last hit when the list is longer;
     * e.g. 20 hits with npts=5 print hits 0 to 4 and hit 19.
     */
    public void printPoints(int npts) {
        System.out.println("TrkCandidate:: Track candidate #" + trkNum);
        int nhits = hits.getNHits();
        for ( int i=0; i<Math.min(nhits,npts); i++ ) {
            TrkHitOnTrk hot = hits.get(i);
            hot.print(i);
        }
        if ( nhits > npts ) {
            System.out.println("  ...");
            TrkHitOnTrk hot = hits.get(nhits-1);
            hot.print(nhits-1);
        }
    }
    
}
