/*
 * Region codes run 0 to 2 and subdetector codes 0 to 1, kept as interface constants.
 */
package hep.lcd.recon.cluster.jrb.util;

public interface
DetectorConstants
{
    static final int RGN_BRL= 0;
    static final int RGN_SEC= 1;
    static final int RGN_NEC= 2;
    static final int SUBD_EM= 0;
    static final int SUBD_HAD= 1;
}
