package com.ibm.itim.webclient.util;

/**
 * The ScreenSequenceException class*
 */
public class ScreenSequenceException extends Exception 
{   
    /**
     * Constructs a <code>ScreenSequenceException</code>object.
     */
    public ScreenSequenceException()
    {
        super();        
    }

    /**
     * Constructs a <code>ScreenSequenceException</code>
     * object with the specified message.
     *
     * @param msg The String that is the detailed
     * message for this <code>Exception</code>
     */
    public ScreenSequenceException(String msg)
    {
        // ScreenSequence passes its SCREEN_SEQUENCE_ERROR key string as the message, not display
        // text.
        super(msg);        
    }    
}
