package hep.lcd.recon.cluster.jrb.util;

/**
    One tenet of being orderable is representing a sensible
    comparison method. Less important is being able to print.
*/

public interface
Orderable
    extends Printable
{
    /**
        This function provides the necessary ordering of stuff.
    */
    public boolean
    greaterThan( Orderable m );
}
