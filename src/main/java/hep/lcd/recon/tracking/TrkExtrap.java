/*
 * Holds the 3D endpoint of a track extrapolation and tests whether it reached a given transverse
 * radius or passed a given |z|.
 */
package hep.lcd.recon.tracking;

import java.io.Serializable;

public class TrkExtrap implements Serializable {
    
    public double[] extrap = new double[3];
    
    /**
     * Shared by all instances, so only the first point built in a run is printed.
     */
    static boolean firstExtrap = true;
    
    public TrkExtrap(double[] extrap) {
        this(extrap[0],extrap[1],extrap[2]);
    }
    
    public TrkExtrap(double x, double y, double z) {
        extrap[0] = x;
        extrap[1] = y;
        extrap[2] = z;
        if ( firstExtrap ) {
            System.out.println(" Track extrapolates to " + extrap[0] + "," + extrap[1] + "," + extrap[2]);
        }
        firstExtrap = false;
    }
    
    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    public double[] getExtrap() {
        return(extrap);
    }
    
    public double get_x() {
        return(extrap[0]);
    }
    
    public double get_y() {
        return(extrap[1]);
    }
    
    public double get_z() {
        return(extrap[2]);
    }
    
    /**
     * True unless sqrt(x²+y²) is below radius; exactly equal counts as reaching it.
     */
    public boolean reachesRadius(double radius) {
        boolean does = true;
        if ( Math.sqrt(extrap[0]*extrap[0] + extrap[1]*extrap[1]) < radius ) does = false;
        return does;
    }
    
    public boolean exitsEnd(double z) {
        boolean does = false;
        if ( Math.abs(extrap[2]) >= z ) does = true;
        return does;
        
    }
    
}
