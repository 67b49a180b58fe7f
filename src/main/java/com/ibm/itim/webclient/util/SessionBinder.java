package com.ibm.itim.webclient.util;

import javax.servlet.http.HttpSession;

public class SessionBinder
{
    /** utility class */
    private SessionBinder()
    {       
    }
    /**
     * Sets the bean into the session scope using the setAttribute method of
     * HttpSession. If the specified key or the session param is null this
     * method will not throw an exception but will ignore the request.
     * If the value is null the attribute is removed from the session.
     */
    public static void setAttribute( HttpSession session, String key, Object value )
    {
        // A null key or session is silently ignored. A null value removes the attribute, which
        // also fires unbind listeners.
        if ( key == null || session == null)
            return;
        else if ( value != null )
            session.setAttribute( key, value );
        else
            session.removeAttribute( key  );
    }
}
