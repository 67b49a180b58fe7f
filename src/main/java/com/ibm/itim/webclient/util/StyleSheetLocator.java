package com.ibm.itim.webclient.util;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;

/**
 * The StyleSheetLocator class is used to retrieve stylesheet URIs from the
 * application's style sheet directory. It returns a <code>String</code>
 * object containing the style sheet path. <br><br>
 *
 * It is a recommended that this class not be instantiated and only the
 * static methods are called.
 *
 */

public class StyleSheetLocator
{
    public static final String PAGE_XSL = "enrole.xsl"; //$NON-NLS-1$
    public static final String SIMPLE_FORM_XSL = "simple_form.xsl"; //$NON-NLS-1$
    public static final String LOGON_XSL = "logon.xsl"; //$NON-NLS-1$
    public static final String MENU_XSL = "menu.xsl"; //$NON-NLS-1$
    public static final String SUB_MENU_XSL = "submenu.xsl"; //$NON-NLS-1$
    public static final String ORGTREE_TEMPLATE_XSL = "OrgTreeTemplate.xsl"; //$NON-NLS-1$

    private static final String DATA = "data";

    private static final String XSLDIR = "/xsl/"; //$NON-NLS-1$

    private static final String WEB_INF = "public_html/webapp/WEB-INF"; //$NON-NLS-1$

    private static final String WEB_APP = "public_html/webapp";

    private static final String FILE_PROTOCOL = "file:"; //$NON-NLS-1$

    private static final char SEPARATOR = '/';

    private static final String STYLE_NOT_FOUND_KEY =
        "com.ibm.itim.webclient.util.StyleSheetLocator.STYLE_NOT_FOUND_KEY"; //$NON-NLS-1$

    private static String webInf;

    private static String webApp;

    //Non-instantiable
    private StyleSheetLocator()
    {
    }

    /**
    * Returns a string URI for the default stylesheet.  It is
    * virtually the same as calling <code>getStyleSheetURI( PAGE_XSL )</code>.
    *
    * @return String  - the default stylesheet URI
    * @throws ServletException
    *
    */
    public static String getStyleSheetURI() throws ServletException
    {
        return getStyleSheetURI( PAGE_XSL );
    }

    /**
    * Returns a String URI for a given stylesheet specified by
    * constants in this class or by paths to custom stylesheets.
    *
    * @param fileName the stylesheet file name
    * @return String
    * @throws ServletException
    *
    */
    public static String getStyleSheetURI( String fileName )
        throws ServletException
    {
    	// The file's existence is not checked. For example, "menu.xsl" gives "/xsl/menu.xsl".
    	StringBuffer sb = new StringBuffer();
    	sb.append( XSLDIR);
    	sb.append(fileName);
        return sb.toString();
    }

    /**
     * Get the WEB-INF folder for the given web application.
     *
     * @return String that specifies the WEB-INF folder path.
     * @throws ServletException
     */
    public static String getWebInf() throws ServletException
    {
        // Cached statically after the first successful call, so later changes to the data
        // directory are not picked up.
        if( webInf != null )
            return webInf;

        String dataDir = null;
        try
        {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            dataDir = propertiesManager.findDataDir(); }
        catch (IOException ex)
        {
            SystemLog.getInstance().logError(
                styleSheetLocatorClass == null ? (styleSheetLocatorClass =
                    classForName("com.ibm.itim.webclient.util.StyleSheetLocator")) : 
                    styleSheetLocatorClass, ex.getMessage(), ex); 
            // The IOException is logged with its cause, and the caller gets only the message key.
            throw new ServletException( STYLE_NOT_FOUND_KEY );
        }

        // This is the first occurrence of "data" anywhere in the path, including inside another
        // directory name.
        int index = dataDir.indexOf( DATA );

        // index - 1 also drops the separator before "data". For example, "C:\itim\data" gives
        // index 8 and "C:\itim".
        String publicDir = dataDir.substring( 0, index - 1 );

        // Only backslashes are split. "C:\itim" becomes "C:/itim", then
        // "C:/itim/public_html/webapp/WEB-INF".
        StringTokenizer st = new StringTokenizer(publicDir, "\\" ); //$NON-NLS-1$
        StringBuffer sb = new StringBuffer();

        if ( st.hasMoreElements() )
            sb.append( st.nextElement() );

        while ( st.hasMoreElements() )
        {
            sb.append( SEPARATOR );
            sb.append( st.nextElement() );
        }
        sb.append( SEPARATOR );
        sb.append( WEB_INF );

        webInf = sb.toString();

        return webInf;
    }

    /**
    * Get the WEB_APP folder for the given web application.
    *
    * @return String that specifies the WEB_APP folder path.
    * @throws ServletException
    */
    public static String getWebApp() throws ServletException
    {
        if( webApp != null )
            return webApp;

        String dataDir = null;
        try
        {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            dataDir = propertiesManager.findDataDir(); }
        catch (IOException ex)
        {
            SystemLog.getInstance().logError(
                styleSheetLocatorClass == null ? (styleSheetLocatorClass =
                    classForName("com.ibm.itim.webclient.util.StyleSheetLocator")) : 
                    styleSheetLocatorClass, ex.getMessage(), ex);
            throw new ServletException( STYLE_NOT_FOUND_KEY );
        }

        int index = dataDir.indexOf( DATA );

        // Same derivation as getWebInf. "C:\itim\data" ends up as "C:/itim/public_html/webapp".
        String publicDir = dataDir.substring( 0, index - 1 );

        StringTokenizer st = new StringTokenizer(publicDir, "\\" ); //$NON-NLS-1$
        StringBuffer sb = new StringBuffer();

        if ( st.hasMoreElements() )
            sb.append( st.nextElement() );

        while ( st.hasMoreElements() )
        {
            sb.append( SEPARATOR );
            sb.append( st.nextElement() );
        }
        sb.append( SEPARATOR );
        sb.append( WEB_APP );

        webApp = sb.toString();

        return webApp;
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
    	       throw new NoClassDefFoundError(e.getMessage());
    	    }
    	}

private static Class styleSheetLocatorClass;

}
