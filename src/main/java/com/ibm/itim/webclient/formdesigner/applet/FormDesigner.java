package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.webclient.util.SessionExtenderApplet;
import com.ibm.log.Level;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The form designer applet. It shows the FormDesignerPanel and talks to the
 * form manager servlet (FormManagerServlet) for the object profile tree, the
 * attributes of a profile and the form templates, in the session named by the
 * "sessionId" parameter. Each answer is an XML document; an empty answer
 * means the request failed.
 */
public class FormDesigner extends SessionExtenderApplet
{
  // the name the form manager servlet is reached under, beside the applet's page
  private static final String SERVLET_NAME = "form_manager";
  private static final String WIDGETS_FILE = "Widgets.xml";

  private static Locale sessionLocale = Locale.getDefault();

  private String sessionId = null;

  public void init()
  {
    sessionId = getParameter( "sessionId" );
    super.init( sessionId );

    sessionLocale = getLocaleFromParam();
    setLocale( sessionLocale );
    // Messages must exist before the dialogs and panels below are built, since their labels are
    // read from MessageLibrary when they are constructed.
    MessageLibrary.create( sessionLocale, getCodeBase() );
    WidgetSet.getInstance().load( loadWidgets() );

    // The dialogs are created before the panel is docked below, because the ControlPropertyDialog
    // constructor already places the shared property panel.
    ListControlDialog.create( this );
    ControlPropertyDialog.create( this );
    ViewSourceDialog.create( this );
    FormDesignerPanel.create( this );

    FormDesignerPanel panel = FormDesignerPanel.getInstance();
    setJMenuBar( panel.getMenuBar() );
    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( panel, BorderLayout.CENTER );
    panel.dockListControlPanel();
    panel.dockPropertyPanel();
    // the tree's root is hidden: its categories are loaded when the designer opens
    FormTreePanel.getInstance().openRootNode();
    // Applied last, so every component added above takes the locale's orientation, for example
    // right to left.
    getRootPane().applyComponentOrientation( ComponentOrientation.getOrientation( sessionLocale ) );
  }

  public void destroy()
  {
    FormDesignerPanel.destroy();
    ListControlDialog.destroy();
    super.destroy();
  }

  /**
   * The locale of the user's session, from the "locale" parameter.
   */
  public static Locale getSessionLocale()
  {
    return sessionLocale;
  }

  /**
   * The frame that holds the given component, or null.
   */
  public static Frame getParentFrame( Component c )
  {
    // In a browser the root can be the applet itself rather than a Frame, which gives null.
    Component frame = ( c == null ) ? null : SwingUtilities.getRoot( c );
    return ( frame instanceof Frame ) ? (Frame) frame : null;
  }

  /**
   * The frame that holds this applet, or null.
   */
  public Frame getParentFrame()
  {
    return getParentFrame( this );
  }

  public Document getCategories()
  {
    return request( "request_type=6", null );
  }

  public Document getClasses( String category )
  {
    // The one-argument encode uses the platform's default charset, so names outside ASCII are
    // encoded as that charset's bytes.
    return request( "request_type=7&category=" + URLEncoder.encode( category ), null );
  }

  public Document getAttributes( String profile )
  {
    return request( "request_type=8&object_profile=" + URLEncoder.encode( profile ), null );
  }

  public Document getFormTemplate( String profile )
  {
    return request( "request_type=1&object_profile=" + URLEncoder.encode( profile ), null );
  }

  /**
   * The default form of a profile; the profile's template is reset to it.
   */
  public Document getDefaultForm( String profile )
  {
    return request( "request_type=5&object_profile=" + URLEncoder.encode( profile ), null );
  }

  /**
   * Saves the template of a profile.
   * @param encodedProfile the profile name, already URL-encoded
   * @param xml the template
   */
  public void saveForm( String encodedProfile, String xml )
  {
    // encodedProfile is put in as is, so a raw name holding spaces or "&" would split the query.
    Document saved = request( "request_type=2&object_profile=" + encodedProfile, xml );
    // Only a failed request or an empty answer is reported; an answer with any content counts as
    // saved.
    if ( saved == null )
    {
      FormDesignerPanel.getInstance().showErrorMessage( MessageLibrary.getErrorMessage( "SAVE_FAILED" ) );
    }
  }

  public void previewForm( String xml )
  {
    FormDesignerPanel.getInstance().openPreviewDialog( xml );
  }

  /**
   * Leaves the designer for the main page.
   */
  public void exitDesigner()
  {
    try
    {
      getAppletContext().showDocument( new URL( getCodeBase(), "main.jsp" ) );
    }
    catch ( IOException e )
    {
      traceLogger.exception( Level.ERROR, this, "exitDesigner()", e );
    }
  }

  /**
   * Sends one request to the form manager servlet and parses its answer; null
   * when the request fails or the answer is empty.
   */
  private Document request( String query, String body )
  {
    try
    {
      // String.valueOf sends a missing session id as the text "null" rather than failing.
      URL url = new URL( getCodeBase(), SERVLET_NAME + "?" + query + "&sessionId=" + URLEncoder.encode( String.valueOf( sessionId ) ) );
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Caches are off so that each answer reflects the server's current state.
      connection.setUseCaches( false );
      if ( body != null )
      {
        connection.setDoOutput( true );
        connection.setRequestMethod( "POST" );
        connection.setRequestProperty( "Content-Type", "application/xml; charset=UTF-8" );
        OutputStream out = connection.getOutputStream();
        // The body is sent as UTF-8, to match the charset declared in the header.
        out.write( body.getBytes( "UTF8" ) );
        out.close();
      }
      // Any status other than 200 marks the session as timed out and gives null.
      if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
      {
        setSessionTimedOut();
        return null;
      }
      InputStream in = connection.getInputStream();
      byte[] answer = in.readAllBytes();
      in.close();
      // An all-blank answer is the servlet's failure signal. Checking it before parsing keeps it
      // from reaching the parser as an error.
      if ( new String( answer, "UTF8" ).trim().length() == 0 )
      {
        return null;
      }
      // The raw bytes are parsed, so the XML's own encoding declaration decides the charset, not
      // the UTF-8 used for the check above.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new ByteArrayInputStream( answer ) );
    }
    catch ( Exception e )
    {
      traceLogger.exception( Level.ERROR, this, "request()", e );
      return null;
    }
  }

  /**
   * The palette of widgets, from the Widgets.xml beside the designer's
   * classes; null when it cannot be read.
   */
  private Document loadWidgets()
  {
    try
    {
      // Looked up relative to this class's package, unless PROPERTY_FOLDER starts with a slash.
      InputStream in = getClass().getResourceAsStream( FormTreeParser.PROPERTY_FOLDER + WIDGETS_FILE );
      if ( in == null )
        return null;
      try
      {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in );
      }
      finally
      {
        in.close();
      }
    }
    catch ( Exception e )
    {
      traceLogger.exception( Level.ERROR, this, "loadWidgets()", e );
      return null;
    }
  }

  private Locale getLocaleFromParam()
  {
    String localeString = getParameter( "locale" );
    // The text "null" counts as absent too.
    if ( localeString == null || localeString.equals( "null" ) || localeString.length() == 0 )
    {
      return Locale.getDefault();
    }
    StringTokenizer st = new StringTokenizer( localeString, "_" );
    // Only language and country are used: "en_US_POSIX" drops the variant, and "fr" gives French
    // with no country.
    String language = st.nextToken();
    return new Locale( language, st.hasMoreTokens() ? st.nextToken() : "" );
  }
}
