/*
 * Package-private interface asking for a no-argument print method, which Orderable extends.
 */
package hep.lcd.recon.cluster.jrb.util;

interface
Printable
{
    void print();
}
