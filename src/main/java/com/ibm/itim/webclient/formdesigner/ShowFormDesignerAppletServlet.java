/*
 * Renders the form designer page for system administrators. service first checks for an existing
 * session and for admin rights, and in either failing case includes the logon page with a
 * localized message. It then reads plugin, size and logging settings from the enrole.ui and
 * enrole.logging properties. With Tag objects it builds an XML page: a head with the breadcrumb
 * path, and a body with the configuration tabs, a help icon and a form holding the applet. The
 * applet markup comes from AppletPluginTag, which gets the archive versions and parameters such as
 * the session id and locale, and toHtml renders the finished string.
 */
package com.ibm.itim.webclient.formdesigner;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.applet.AppletPluginTag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class
ShowFormDesignerAppletServlet 
extends BaseServlet
{
    //
    // Constants
    //
    public static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";
    /**
     * Keys into the tmsMessages bundle: MAIN_JSP_SESSION_TIMEOUT when no session exists,
     * ACCESS_DENIED when the caller is not a system administrator; the resolved text is stored
     * under MESSAGE for the logon page.
     */
    public static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";
    
    public static final String MESSAGE = "message";
    
    /**
     * Property file names and keys; most values come from UI_PROPERTIES, while the applet's
     * logging switch and level come from LOGGING_PROPERTIES.
     */
    public static final String UI_PROPERTIES = "enrole.ui";
    public static final String LOGGING_PROPERTIES = "enrole.logging";
    public static final String PROPERTY_JAVA_PLUGIN = "enrole.java.plugin";
    public static final String PROPERTY_PLUGINS_PAGE = "enrole.java.pluginspage";
    public static final String PROPERTY_CLASSID = "enrole.java.plugin.classid";
    public static final String PROPERTY_STATIC_PLUGIN = "enrole.java.plugin.jpi-version";
    public static final String PROPERTY_DYNAMIC_PLUGIN = "enrole.java.plugin.version";
    public static final String PROPERTY_BUILD_VERSION = "enrole.build.version";
    public static final String PROPERTY_LOGGING = "logger.trace.com.ibm.itim.applet.logging";
    public static final String PROPERTY_LEVEL = "logger.trace.com.ibm.itim.applet.level";
    public static final String PARAM_NAME_LOGGING = "logging";
    public static final String PARAM_NAME_LEVEL = "level";
    /**
     * Two separate width and height pairs, passed to AppletPluginTag as strings straight from the
     * properties, IE pair first and NS pair second.
     */
    public static final String PROPERTY_HEIGHT_IE = "enrole.java.formDesignHeightIE";
    public static final String PROPERTY_WIDTH_IE  = "enrole.java.formDesignWidthIE";
    public static final String PROPERTY_HEIGHT_NS = "enrole.java.formDesignHeightMZ";
    public static final String PROPERTY_WIDTH_NS = "enrole.java.formDesignWidthMZ";
    
    //
    // Member Variables
    //
    private SystemLog m_systemLog;

    //
    // Methods
    //
    public void
    init( final ServletConfig config ) 
    throws ServletException
    {
        super.init( config );
    }
    
    public void
    service( final HttpServletRequest req,
             final HttpServletResponse res )
    throws ServletException, IOException 
    {
        // The content type is set before any branch, so both the logon include and the rendered
        // page go out as UTF-8.
        setUTF8ContentType( res );

        // getSession(false) does not create a session, so a caller without one gets null here and
        // is sent to the logon page.
        HttpSession session=req.getSession( false );


        if ( session == null )
        {
            Locale l = getLocale( req );
            I18NMessage i18NMessage = new I18NMessage( l, "tmsMessages" );
            String msg = i18NMessage.getMessage( MAIN_JSP_SESSION_TIMEOUT );
            req.setAttribute( MESSAGE, msg );
            includePage( req, res, "logon" );
            return;
        }
        
        // The admin check runs only once a session is known to exist; a non-admin also lands on
        // the logon page, but with the access-denied message.
        if (!isSystemAdmin(req))
        {
            Locale l = getLocale( req );
            I18NMessage i18NMessage = new I18NMessage( l, "tmsMessages" );
            String msg = i18NMessage.getMessage( ACCESS_DENIED);
            req.setAttribute( MESSAGE, msg );
            includePage( req, res, "logon" );
            return;
            
        }

        // The container's session id is handed to the applet as its sessionId parameter, the same
        // name FormManagerServlet reads.
        String sessionId = session.getId();
                      
        // Language and country of the request locale, joined below into a value like "en,US" for
        // the applet's locale parameter.
        String[] locale = {
          LocaleUtil.getLocale(req ).getLanguage(),
          LocaleUtil.getLocale(req).getCountry() };
        
        
        String javaPlugIn = 
          PropertiesManager.gInstance().getProperty(
            UI_PROPERTIES,
            PROPERTY_JAVA_PLUGIN );
            
        String pluginsPage = 
          PropertiesManager.gInstance().getProperty(
            UI_PROPERTIES,
            PROPERTY_PLUGINS_PAGE );
            
        String buildVersion =
          PropertiesManager.gInstance().getProperty(
            UI_PROPERTIES,
            PROPERTY_BUILD_VERSION );
        
        String classid =
          PropertiesManager.gInstance().getProperty
            ( UI_PROPERTIES, PROPERTY_CLASSID );
            
        String staticVersion 
            = PropertiesManager.gInstance().getProperty( 
            UI_PROPERTIES, PROPERTY_STATIC_PLUGIN );
                  
        String dynamicVersion 
            = PropertiesManager.gInstance().getProperty( 
            UI_PROPERTIES, PROPERTY_DYNAMIC_PLUGIN );
            
        String logging = PropertiesManager.gInstance().getProperty(
            LOGGING_PROPERTIES, PROPERTY_LOGGING );    
        
        String level = PropertiesManager.gInstance().getProperty(
            LOGGING_PROPERTIES, PROPERTY_LEVEL );
            
        if (buildVersion.startsWith("%"))
          buildVersion = "1";

        String heightOnIE = 
          PropertiesManager.gInstance().getProperty( 
            UI_PROPERTIES, PROPERTY_HEIGHT_IE );

        String widthOnIE  = 
          PropertiesManager.gInstance().getProperty( 
            UI_PROPERTIES, PROPERTY_WIDTH_IE  );
      
        String heightOnNS = 
          PropertiesManager.gInstance().getProperty( 
            UI_PROPERTIES, PROPERTY_HEIGHT_NS );
            
        String widthOnNS  = 
          PropertiesManager.gInstance().getProperty( 
            UI_PROPERTIES, PROPERTY_WIDTH_NS  );
      
        String localeParam = null;
        
        // localeParam stays null unless both parts are non-null, and the applet then receives the
        // literal string "null".
        if ( locale != null && locale[0] != null && locale[1] != null )
        {
            localeParam =  new StringBuffer()  
                    .append( locale[0] )
                    .append( "," ) 
                    .append( locale[1] )
                    .toString();
            
        }
       
        I18NMessage i18NLabels 
            = new I18NMessage( LocaleUtil.getLocale( req ), "Labels" );
        
        StringBuffer sb = new StringBuffer("");   
        
        // Every Tag opened from here on has a matching close appended in reverse order further
        // down, so the page string nests correctly for toHtml.
        Tag page = new Tag( "page" );
        page.addAttribute( "UIContext", "configuration" );
        
        sb.append( page.open() );

        Tag head = new Tag( "head" );
        sb.append(head.open());

        Tag pathInfo = new Tag( "pathInfo" );
        // The text direction comes from the Labels bundle of the request locale, so the breadcrumb
        // path follows right-to-left languages as well.
        pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection(i18NLabels ));
        sb.append(pathInfo.open());
        
        String pathText = UIContext.getPathBase(req);
        
        Tag path = new Tag( "path", pathText );
        sb.append(path.toString());
        
        String pathFinalLabel = i18NLabels.getMessage( "uiCustomize" );
        Tag pathFinal = new Tag( "finalPath", pathFinalLabel );
        sb.append( pathFinal.toString() );
                
        sb.append( pathInfo.close() );
        
        sb.append( head.close() );
        
        Tag body = new Tag( "body" );
        sb.append( body.open() );
        
        // Configuration tabs are opened with 1 as the tab argument; getCloseTabsXML, appended
        // after the form closes, ends them.
        sb.append( ConfigurationTabs.getXML(req, 1) );  
       
        Tag cue = new Tag( "cue", "" );

        sb.append(cue.toString());
        
        String formHelp = HelpUtil.constructHelpIcon( 
            getServletConfig().getServletContext(), 
            req, 
            "CONFIGURATION_UICOMOMIZATION" );
            
        sb.append (formHelp);
        
        // The form attributes ask for no submit button and no reset.
        Tag form = new Tag( "form" );
        form.addAttribute( "submitButton", "false" );;
        form.addAttribute( "no_reset", "true" );
        
        sb.append( form.open() );
        
        Tag applet = new Tag( "applet" );
        sb.append( applet.open() );
        
        // The plugin markup is wrapped in CDATA so the page treats its characters as text instead
        // of parsing them as page elements.
        sb.append( "<![CDATA[" );
       
        // A linked hash map to guarantee in order insertion.
        LinkedHashMap cacheArchives = new LinkedHashMap();
            // Archive names and versions for the applet cache, kept in insertion order; only
            // formdesigner.jar's version follows the build.
            cacheArchives.put( "xml-apis.jar", "4.3.3.0" );
            cacheArchives.put( "xercesImpl.jar", "4.3.3.0" );
            cacheArchives.put( "fesi.jar", "1.0.8.0" );
            cacheArchives.put( "jlog.jar", "3.1.7.0" );
            cacheArchives.put( "formdesigner.jar", "4.6.0." + buildVersion );
            
        LinkedHashMap parameters = new LinkedHashMap();
            // Defaults apply when a setting is absent: locale "null", logging "true", level
            // "DEBUG_MIN".
            parameters.put( "locale", ( localeParam == null ) ? "null" : localeParam );
            parameters.put( "sessionId", sessionId );
            parameters.put( "logging", ( logging == null ) ? "true" : logging );
            parameters.put( "level", ( level == null ) ? "DEBUG_MIN" : level );
                
        // The constructor takes its arguments by position: class, name, class id, IE width and
        // height, NS width and height, static and dynamic plugin versions, plugin, plugins page,
        // label, archives and parameters.
        AppletPluginTag appletPluginTag = new AppletPluginTag(  "com.ibm.itim.webclient.formdesigner.applet.FormDesigner.class",
                                                                "FormDesigner",
                                                                classid,
                                                                widthOnIE,
                                                                heightOnIE,
                                                                widthOnNS,
                                                                heightOnNS,
                                                                staticVersion,
                                                                dynamicVersion,
                                                                javaPlugIn,
                                                                pluginsPage,
                                                                "Plugin",
                                                                cacheArchives,
                                                                parameters );
        
       
        String appletPluginTagStr = appletPluginTag.toString();
       
        sb.append( appletPluginTagStr );      
        
        sb.append( "]]>" );   
        sb.append( applet.close() );
        
        sb.append( form.close() );        
        sb.append( ConfigurationTabs.getCloseTabsXML() );        
        sb.append( body.close() );
        sb.append( page.close() );
        
        // toHtml turns the assembled XML page description into the HTML response.
        toHtml( sb.toString(), req, res );
    }
    
    /**
     * Includes the resource at "/" + page, so "logon" becomes "/logon", into the current response;
     * any failure is logged as a warning and rethrown as a ServletException with no cause.
     */
    private void 
    includePage( final HttpServletRequest req,
                 final HttpServletResponse res,
                 final String page ) 
    throws ServletException 
    {

        try 
        {
            getServletContext()
            .getRequestDispatcher( "/" + page )
            .include( req, res );
        } 
        catch ( Exception e )
        {
            m_systemLog.logWarning( this, null, e );
            throw new ServletException();
        }
    }

    /**
     * Prints the message to standard output with two blank lines before and after it.
     */
    private void 
    verbose( final Object msg )
    {
        System.out.println( "\n\n" + msg + "\n\n" );
    }
    
}
