/*
 * Tracks a short ordered list of up to three screen targets for a multi-screen flow. The list is
 * kept in the HTTP session under the screenSequence key so later requests can find it. Building an
 * instance registers it in any existing session, and getScreenSequence reads it back or falls back
 * to a new empty one. The step checks compare the request's target parameter with the stored list
 * and throw ScreenSequenceException when the list is empty. A separate readyToSubmit flag is
 * carried along for callers to set and read.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ScreenSequence implements Serializable
{
    public static final String SCREEN_SEQUENCE       = "screenSequence";
    public static final String USE_CONTINUE          = "useContinue";
    public static final String USE_BACK              = "useBack";
    private static final String SCREEN_SEQUENCE_ERROR = 
        "com.ibm.itim.webclient.util.ScreenSequence.SCREEN_SEQUENCE_ERROR";
    
    /**
     * Ordered screen targets with null arguments skipped, so a sequence built from (a, null, c)
     * holds two entries, a then c.
     */
    private Vector url;
    private boolean readyToSubmit;    
    
    public ScreenSequence( HttpServletRequest req, String onlyUrl )
    {
        this( req, onlyUrl, null );        
    }
    
    public ScreenSequence( HttpServletRequest req, String startUrl, String endUrl )
    {
         this( req, startUrl, endUrl, null );   
    }
    
    public ScreenSequence( HttpServletRequest req, String step1, String step2, String step3)
    {
         HttpSession session = req.getSession(false);
         url = new Vector();
         if(step1 != null)
             url.add( step1 );
         if(step2 != null)
             url.add( step2 );
         if(step3 != null)
             url.add( step3 );
         // The instance is stored only when a session already exists, since getSession(false)
         // never creates one; with no session the object is built but not stored.
         if(session != null)
         {
             session.setAttribute( SCREEN_SEQUENCE, this);
         }
    }
    
    /**
     * Returns the stored sequence, or a new empty one when there is no session, no attribute, or
     * the attribute has another type; that new one stores itself when a session exists, replacing
     * the mismatched value.
     */
    public static ScreenSequence getScreenSequence( HttpServletRequest req )
    {
        SystemLog log = SystemLog.getInstance();
        HttpSession session = req.getSession(false);
        if(session != null)
        {
            try
            {
                ScreenSequence screenSequence  = 
                    (ScreenSequence) session.getAttribute(SCREEN_SEQUENCE);
                if ( screenSequence != null )
                    return screenSequence;
            }
            catch (ClassCastException cce)
            {
                // The class used as log source is looked up once and cached in screenSequenceClass
                // for later errors.
                log.logError(
                    screenSequenceClass == null ? (screenSequenceClass =
                        classForName("com.ibm.itim.webclient.util.ScreenSequence")) :
                        screenSequenceClass,
                    "[ScreenSequence.getScreenSequence] ClassCastException servletPath = " +
                    req.getServletPath() + ", message = " +  cce.getMessage(), cce);
            }
        }
        return new ScreenSequence( req, null );
    }

    public boolean isFirstStep( HttpServletRequest req ) throws ScreenSequenceException
    {
        if ( url != null && url.size() >= 1 )
        {
            String target = req.getParameter("target");
            if( target == null)
                throw new ScreenSequenceException( 
                    "com.ibm.itim.webclient.util.ScreenSequence.SCREEN_SEQUENCE_ERROR");
            // True only when the target equals the first stored step; a missing target or an empty
            // list throws instead of returning false.
            String startUrl = (String) url.firstElement();
			if (target.equals( startUrl ) )
	            return true;
			else
			    return false;
        }
        else
            throw new ScreenSequenceException( 
            "com.ibm.itim.webclient.util.ScreenSequence.SCREEN_SEQUENCE_ERROR");
    }
    
    public void setFirstStep(String firstScreen)
    {
    	// Replaces step one in place, or starts a one-step list when the list is empty, so the
    	// list never has a gap at index 0.
    	if ( url != null && url.size() >= 1)
    	    url.setElementAt(firstScreen, 0);
    	else
    	{
    	    url = new Vector();
    	    url.add(firstScreen);
    	}
    }
    
    public boolean isLastStep( HttpServletRequest req ) throws ScreenSequenceException
    {
        if ( url != null && url.size() >= 1)
        {
            String target = req.getParameter("target");
            if( target == null)
                throw new ScreenSequenceException( 
                    "com.ibm.itim.webclient.util.ScreenSequence.SCREEN_SEQUENCE_ERROR");
            String endUrl = (String) url.lastElement();
            // A one-step sequence counts as last for any non-null target; list [a] with target b
            // returns true, while [a, c] with target b returns false.
            if( url.size() == 1 )
                return true;
            else if ( target.equals( endUrl ) )
                return true;
            else
                return false;
        }
        else
            throw new ScreenSequenceException( 
                "com.ibm.itim.webclient.util.ScreenSequence.SCREEN_SEQUENCE_ERROR");
    }
    
    // used to test that a user is in this sequence, even if it is not the last step
    public boolean inSequence( HttpServletRequest req ) throws ScreenSequenceException
    {
        if ( url != null && url.size() >= 1)
        {
            String target = req.getParameter("target");
            // Any stored step matches, not only the last; a missing target is null and matches
            // only if a null step was stored through setFirstStep.
            if( url.contains( target ))
                return true;
            else
                return false;
        }
        else
            throw new ScreenSequenceException( 
                "com.ibm.itim.webclient.util.ScreenSequence.SCREEN_SEQUENCE_ERROR");
    }    

    public void setReadyToSubmit( boolean readyToSubmit )
    {
        this.readyToSubmit = readyToSubmit;
    }
    
    public boolean isReadyToSubmit()
    {
        return readyToSubmit;
    }
    /**
     * Loads a class by name, turning the checked exception into an error.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
           // Converts the checked lookup failure into an unchecked error so the ternary in the log
           // call can use it inline.
           throw new NoClassDefFoundError(e.getMessage());
        }
    }

private static Class screenSequenceClass;

}
