/*
 * Prints a readable dump of an LCDEvent to standard output, one section per detector or
 * reconstruction collection, chosen by a bit mask. Each event given to process goes through
 * printAll with the stored mask; printAll can also be called statically with any mask. It prints a
 * header, then every section whose bit is set in a fixed order, then a trailer. Each section reads
 * its collection from the event, prints a count, and for the hit sections lists every hit only
 * when the FULL bit is also set. Each section catches NoClassDefFoundError on its own, so one
 * unloadable collection does not stop the sections after it.
 */
package hep.lcd.contrib.util;

import hep.lcd.event.CalorimeterHit;
import hep.lcd.event.CalorimeterHits;
import hep.lcd.event.Cluster;
import hep.lcd.event.ClusterList;
import hep.lcd.event.LCDEvent;
import hep.lcd.event.MuonStripHit;
import hep.lcd.event.MuonStripHits;
import hep.lcd.event.Track;
import hep.lcd.event.TrackList;
import hep.lcd.event.TrackerHit;
import hep.lcd.event.TrackerHits;
import hep.lcd.util.driver.AbstractProcessor;
import hep.physics.Particle;
import hep.physics.ParticleEnumeration;
import hep.physics.ParticleType;
import hep.physics.ParticleVector;

import java.util.Enumeration;

public class EventScan extends AbstractProcessor
{
	/**
	 * Each constant is a distinct power of two, so sections can be combined with bitwise OR; for
	 * example MC | TRACKS = 129 prints the MC particle list and the track list.
	 */
	public static final int MC     		 = 1;
	public static final int VXD    		 = 2;
	public static final int TRACKER      = 4;
	public static final int EM     		 = 8;
	public static final int HAD    		 = 16;
	public static final int LUM    		 = 32;
	public static final int MUON   		 = 64;
	public static final int TRACKS 		 = 128;
	public static final int EMCLUS 		 = 256;
	public static final int HADCLUS		 = 512;    
	public static final int REFINED      = 1024;
	/**
	 * FULL selects no section by itself; it only switches the VXD, TRACKER, EM, HAD, LUM and MUON
	 * sections from a bare hit count to a per-hit listing. A mask of FULL alone still passes the
	 * zero check, so only the header and trailer are printed.
	 */
	public static final int FULL         = 131072;
	
	/**
	 * Mask used by the instance printAll and so by process; 0 means nothing is printed for any
	 * event.
	 */
	private int m_printflags = 0;
	
	
	/**
	 * With a mask of 0 the processor prints nothing until setFlags gives it a nonzero mask.
	 */
	public EventScan()
	{
		this(0);
	}

	public EventScan( int flags )
	{
		this.setFlags(flags);
	}

	/**
	 * The new mask takes effect from the next event handed to process; no bits are checked or
	 * filtered here.
	 */
	public void setFlags( int flags )
	{
		m_printflags = flags; 
	}
	
	/**
	 * Each event handed to this processor is printed with the mask held at that moment.
	 */
	public void process( LCDEvent event )
	{
		printAll( event );
	}

	public void printAll( LCDEvent event )
	{
		printAll( event, m_printflags );
	}

	/**
	 * Static, so it can dump an event with any mask without a processor instance.
	 */
	public static void printAll( LCDEvent event, int printflags )
	{
        // A zero mask returns before the header, so no separator lines appear at all.
        if ( printflags == 0 ) return;
        // Computed once and passed down, so all hit sections share the same detail level for this
        // event.
        boolean full = ( (printflags & FULL ) != 0 );
        
        // Sections always appear in the order of these checks, not in the order the bits were
        // combined.
        printHeader(event);
        if ( (printflags & MC)     != 0 ) printMC(event);
        if ( (printflags & VXD)    != 0 ) printVXD(event, full);
        if ( (printflags & TRACKER)!= 0 ) printTRACKER(event, full);
        if ( (printflags & EM)     != 0 ) printEM(event, full);     
        if ( (printflags & HAD)    != 0 ) printHAD(event, full);
        if ( (printflags & LUM)    != 0 ) printLUM(event, full);
        if ( (printflags & MUON)   != 0 ) printMUON(event, full);
        if ( (printflags & TRACKS) != 0 ) printTRACK(event);
        if ( (printflags & EMCLUS) != 0 ) printEMCLUS(event);
        if ( (printflags & HADCLUS)!= 0 ) printHADCLUS(event);
        if ( (printflags & REFINED)!= 0 ) printREFINED(event);        
        printTrailer();
	}
    
    private static void printHeader( LCDEvent event )
    {
        // Both numbers come from the event, so the header tells which run and event the following
        // sections belong to.
        int run = event.getRunNumber();
        int evt = event.getEventNumber();
        System.out.println("============== Run "+run+" / event "+evt+" ==============");
    }

    private static void printTrailer()
    {
        System.out.println("=============================================");
    }
    
    private static void printMC( LCDEvent event )
    {
		try
		{
            System.out.println("MCParticle information:");

			// Walks every MC particle of the event once and prints one fixed-width line per
			// particle.
			ParticleVector pv = event.getMCParticles();
            ParticleEnumeration e = pv.particles();
            while ( e.hasMoreParticles() )
            {
                Particle p = e.nextParticle();

                // status
                int status = p.getStatusCode();
                String statusString = "     ";
                // Status 1, 2 and 3 map to the labels Final, Inter and Doc; any other code keeps
                // five blanks so the columns stay aligned.
                if      ( status == 1 ) statusString = "Final";
                else if ( status == 2 ) statusString = "Inter";
                else if ( status == 3 ) statusString = "Doc  ";
                
                // daughters
                ParticleEnumeration daughters = p.getDaughters();
                // The daughter enumeration is run through only to count its entries; the daughters
                // themselves are not printed.
                int nDaughters = 0;
                while ( daughters.hasMoreParticles() )
                {
                    daughters.nextParticle();
                    nDaughters++;
                }
                
                // type information
                ParticleType type = p.getType();
                int pid = type.getPDGID();
                String name = type.getName();
                double energy = p.getEnergy();
                double charge = type.getCharge();
                
                // These zeros stay in place for status 3 entries, so a documentation particle
                // prints (0.000, 0.000, 0.000) for both vertex and momentum.
                double originx = 0.0;
                double originy = 0.0;
                double originz = 0.0;
                double momentumx = 0.0;
                double momentumy = 0.0;
                double momentumz = 0.0;

                // documentation entries are printed without vertex and momentum
                if ( status != 3 )
                {
                    // vertex information
                    originx = p.getOriginX();
                    originy = p.getOriginY();
                    originz = p.getOriginZ();
                    
                    // momentum information
                    momentumx = p.getPX();
                    momentumy = p.getPY();
                    momentumz = p.getPZ();
                }

                // flagging final particles
                String code = " ";
                // A star marks only particles with status 1 and no daughters; a status 1 particle
                // with two daughters gets a blank instead.
                if ( status == 1 && nDaughters == 0 ) code = "*";

                // output line
                System.out.println(
                    " "+code+" "
                    +NumStr.format(pid,8)+" "
                    +StrStr.format(name,10)+" "
                    +NumStr.format(energy,10,3)+" "
                    +statusString+" "
                    +NumStr.format(nDaughters,3)+" "   
                    +"("+NumStr.format(originx,7,3)+", "
                    +NumStr.format(originy,7,3)+", "
                    +NumStr.format(originz,7,3)+") "
                    +"("+NumStr.format(momentumx,8,3)+", "
                    +NumStr.format(momentumy,8,3)+", "
                    +NumStr.format(momentumz,8,3)+")"
                );                    
            }
            System.out.println();
		}
		catch( NoClassDefFoundError e )
		{
    		// Reached when a class the MC section needs cannot be loaded; the heading printed
    		// before the failure stays in the output.
    		System.out.println(" (No MC particle information available)");
		}    	
    }
    
	private static void printVXD( LCDEvent event, boolean full )
	{
		try
		{
			System.out.println("Vertex information:");
			TrackerHits hits = event.getVXDHits();
			// The hit count is printed whatever the FULL setting; the loop below runs only when
			// FULL was set.
			System.out.println(" "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					TrackerHit h = (TrackerHit)e.nextElement();
					int layer = h.getLayer();
					// The point array is read at indices 0, 1 and 2 and printed as (x, y, z)
					// beside the layer and the dE/dx value.
					double[] point = h.getPoint();
					double dedx = h.getDEdx();
					System.out.println(
						"  "+NumStr.format(layer,3)
						+" ("+NumStr.format(point[0],7,3)
						+", "+NumStr.format(point[1],7,3)
						+", "+NumStr.format(point[2],7,3)+")"
						+" "+NumStr.format(dedx,8,6) 
					);
				}
				System.out.println();
			}	
		}
		catch( NoClassDefFoundError e )
		{
    		System.out.println(" (No vertex information available)");
		}    	
	}
		
	private static void printTRACKER( LCDEvent event, boolean full )
	{
		try
		{
			System.out.println("Tracker information:");
			// Same layout as the vertex section, read from the tracker hit collection instead.
			TrackerHits hits = event.getTrackerHits();
			System.out.println(" "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					TrackerHit h = (TrackerHit)e.nextElement();
					int layer = h.getLayer();
					double[] point = h.getPoint();
					double dedx = h.getDEdx();
					System.out.println(
						"  "+NumStr.format(layer,3)
						+" ("+NumStr.format(point[0],7,3)
						+", "+NumStr.format(point[1],7,3)
						+", "+NumStr.format(point[2],7,3)+")"
						+" "+NumStr.format(dedx,8,6) 
					);
				}
				System.out.println();
			}	
		}
		catch( NoClassDefFoundError e )
		{
			System.out.println(" (No tracker information available)");
		}    	
	}
	
    private static void printEM( LCDEvent event, boolean full )
    {
		try
		{
			System.out.println("EM calorimeter information:");
			// Calorimeter hits print only tower ID and energy, one pair per line, when FULL is
			// set.
			CalorimeterHits hits = event.getEMCalorimeterHits();
			System.out.println(" "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					CalorimeterHit h = (CalorimeterHit)e.nextElement();
					double energy = h.getEnergy();
					int towerid = h.getTowerID();
					System.out.println(
						"  "+NumStr.format(towerid,10)
						+"  "+NumStr.format(energy,8,6) 
					);
				}
				System.out.println();
			}	
		}
		catch( NoClassDefFoundError e )
		{
    		System.out.println(" (No EM calorimeter information available)");
		}    	
    }

    private static void printHAD( LCDEvent event, boolean full )
    {
		try
		{
			System.out.println("HAD calorimeter information:");
			// Identical to the EM section apart from the collection read and the heading.
			CalorimeterHits hits = event.getHADCalorimeterHits();
			System.out.println(" "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					CalorimeterHit h = (CalorimeterHit)e.nextElement();
					double energy = h.getEnergy();
					int towerid = h.getTowerID();
					System.out.println(
						"  "+NumStr.format(towerid,10)
						+"  "+NumStr.format(energy,8,6) 
					);
				}
				System.out.println();
			}	
		}
		catch( NoClassDefFoundError e )
		{
    		System.out.println(" (No HAD calorimeter information available)");
		}    	
    }
    
    private static void printLUM( LCDEvent event, boolean full )
    {
		try
		{
			System.out.println("LUM calorimeter information:");
			// Luminosity calorimeter hits use the same tower ID and energy layout as the EM and
			// HAD sections.
			CalorimeterHits hits = event.getLUMCalorimeterHits();
			System.out.println("  "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					CalorimeterHit h = (CalorimeterHit)e.nextElement();
					double energy = h.getEnergy();
					int towerid = h.getTowerID();
					System.out.println(
						"  "+NumStr.format(towerid,10)
						+"  "+NumStr.format(energy,8,6) 
					);
				}
				System.out.println();
			}	
		}
		catch( NoClassDefFoundError e )
		{
			System.out.println(" (No luminosity information available)");
		}
	}
    
    private static void printMUON( LCDEvent event, boolean full )
    {
		try
		{
			System.out.println("Muon calorimeter information:");
			// The muon section prints two blocks: calorimeter hits here, strip hits in the second
			// try block below.
			CalorimeterHits hits = event.getMuonCalorimeterHits();
			System.out.println(" "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					CalorimeterHit h = (CalorimeterHit)e.nextElement();
					double energy = h.getEnergy();
					int towerid = h.getTowerID();
					System.out.println(
						"  "+NumStr.format(towerid,10)
						+"  "+NumStr.format(energy,8,6) 
					);
				}
			}	
		}
		catch( NoClassDefFoundError e )
		{
			System.out.println(" (No muon calorimeter information available)");
		}
		// A separate try block, so a NoClassDefFoundError in the muon calorimeter part still lets
		// the strip hits be printed, and the other way round.
		try
		{
			System.out.println("Muon strip information:");
			MuonStripHits hits = event.getMuonStripHits();
			System.out.println(" "+NumStr.format(hits.getNHits(),6)+" hits");
			if ( full )
	        {
				Enumeration e = hits.getHits();
				while ( e.hasMoreElements() )
				{
					// Strip hits print only their tower ID; no energy is read for them.
					MuonStripHit h = (MuonStripHit)e.nextElement();
					int towerid = h.getTowerID();
					System.out.println(
						"  "+NumStr.format(towerid,10)
					);
				}
				System.out.println();
			}	
		}
		catch( NoClassDefFoundError e )
		{
    		System.out.println(" (No muon strip information available)");
		}
	}

    private static void printTRACK( LCDEvent event )
    {
        
        try
        {
            System.out.println("Track information:");
            // Tracks are always listed in full; the FULL bit is not passed to this section.
            TrackList trackList = event.getTrackList();
            System.out.println(
                " "+NumStr.format(trackList.getNTracks(),4)
                +" tracks"
            );
            Enumeration e = trackList.getTracks();
            while ( e.hasMoreElements() )
            {
                Track t = (Track)e.nextElement();
                double px = t.getPX();
                double py = t.getPY();
                double pz = t.getPZ();
                // Total momentum is the length of the momentum vector; for (3, 4, 0) this gives
                // sqrt(9 + 16 + 0) = 5.
                double ptot = Math.sqrt( px * px + py * py + pz * pz );
                
                // Parameters are read by index 0 to 4 and printed in that order inside the second
                // pair of parentheses after the momentum.
                double d0     = t.getTrackParameter(0);
                double phi0   = t.getTrackParameter(1);
                double omega  = t.getTrackParameter(2);
                double z0     = t.getTrackParameter(3);
                double s      = t.getTrackParameter(4);
                
                System.out.println(
                    " ("+NumStr.format(px,7,3)
                    +", "+NumStr.format(py,7,3)
                    +", "+NumStr.format(pz,7,3)+") "
                    +NumStr.format(ptot,7,3)+" ("
                    +NumStr.format(d0,7,4)+", "
                    +NumStr.format(phi0,7,4)+", "
                    +NumStr.format(omega,9,6)+", "
                    +NumStr.format(z0,9,6)+", "
                    +NumStr.format(s,7,4)+") "
                );
            }
            System.out.println();
        }
        catch( NoClassDefFoundError e )
        {
            System.out.println(" (No track information available)");
        }
    }

    private static void printEMCLUS( LCDEvent event )
    {
        try
        {
            System.out.println("EM Cluster information:");
            // Every cluster is listed with its scaled energy, hit count and the radius, theta and
            // phi given by the cluster.
            ClusterList cl = event.getEMClusters();
            int nClusters = cl.getNClusters();
            System.out.println(
                " "+NumStr.format(nClusters,4)
                +" clusters"
            );
            Enumeration e = cl.getClusters();
            while ( e.hasMoreElements() )
            {
                Cluster c = (Cluster)e.nextElement();
                // The stored energy is divided by 0.024 before printing; a cluster reporting 0.048
                // prints as 2.000.
                double energy = c.getEnergy()/0.024;
                // Radius, theta and phi are printed as a triple after the hit count, in that
                // order.
                double r = c.getEnergyRadius();
                double theta = c.getEnergyTheta();
                double phi = c.getEnergyPhi();
                int nhits = c.getNHits();
                System.out.println (
	                " "+NumStr.format(energy,7,3)+" "
					+NumStr.format(nhits,6)+" "
	                +"("+NumStr.format(r,7,3)+" ,"
		            +NumStr.format(theta,7,3)+" ,"
                	+NumStr.format(phi,7,3)+")"
				);
            }
            System.out.println();
        }
        catch( NoClassDefFoundError e )
        {
            System.out.println(" (No EM cluster information available)");
        }
    }

    private static void printHADCLUS( LCDEvent event )
    {
        try
        {
            System.out.println("HAD Cluster information:");
            // Same layout and the same 0.024 divisor as the EM cluster section, read from the HAD
            // cluster list.
            ClusterList cl = event.getHADClusters();
            int nClusters = cl.getNClusters();
            System.out.println(
                " "+NumStr.format(nClusters,4)
                +" clusters"
            );
            Enumeration e = cl.getClusters();
            while ( e.hasMoreElements() )
            {
                Cluster c = (Cluster)e.nextElement();
                double energy = c.getEnergy()/0.024;
                double r = c.getEnergyRadius();
                double theta = c.getEnergyTheta();
                double phi = c.getEnergyPhi();
                int nhits = c.getNHits();
                System.out.println (
	                " "+NumStr.format(energy,7,3)+" "
					+NumStr.format(nhits,6)+" "
	                +"("+NumStr.format(r,7,3)+" ,"
		            +NumStr.format(theta,7,3)+" ,"
                	+NumStr.format(phi,7,3)+")"
				);
            }
            System.out.println();
        }
        catch( NoClassDefFoundError e )
        {
            System.out.println(" (No HAD cluster information available)");
        }
    }

    private static void printREFINED( LCDEvent event )
    {
        try
        {
            System.out.println("Refined Cluster information:");
            // Refined clusters print only the scaled energy and the hit count, with no position
            // triple.
            ClusterList cl = event.getRefinedClusters();
            int nClusters = cl.getNClusters();
            System.out.println(
                " "+NumStr.format(nClusters,4)
                +" clusters"
            );
            Enumeration e = cl.getClusters();
            while ( e.hasMoreElements() )
            {
                Cluster c = (Cluster)e.nextElement();
                // Uses the same 0.024 divisor as the EM and HAD cluster sections, so energies in
                // all three listings are on one scale.
                double energy = c.getEnergy()/0.024;
                int nhits = c.getNHits();
                // The energy field is 6 characters wide here, against 7 in the other cluster
                // sections.
                System.out.println (
	                " "+NumStr.format(energy,6,3)+" "
					+NumStr.format(nhits,6)
				);
            }
        }
        catch( NoClassDefFoundError e )
        {
            // As in every section, only the heading printed before the failure remains, followed
            // by this notice.
            System.out.println(" (No refined cluster information available)");
        }
   }

 
}
