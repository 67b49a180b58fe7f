package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.StyleSheetLocator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This is a collection of static methods that are used during the execution of
 * the long running adhoc report to parse supplied urls and generate an XML
 * document the browser will render.
 * 
 */
public class AdhocReportUtility
{

    private static final String REPORT_GENERATION_STATUS = "reportGenerationStatus";
    /**
     * Used only as a resource key for the "complete" status message; it has the same text as the
     * servlet's session key.
     */
    private static final String REPORT_GENERATION_COMPLETE = "reportGenerationComplete";
    private static final String REPORT_GENERATION_ERROR = "errorInReportGeneration";
    private static final String IESTATUS = "iestatus";
    private static final String STATUSROW = "statusRow";
    private static final String STATUSMESSAGE = "statusMessage";
    private static final String REFRESH_SELF = "refreshSelf";
    private static final String BGCOLOR = "bgcolor";
    private static final String URL = "url";
    private static final String SECS = "secs";
    private static final String UTF8 = "text/html; charset=UTF-8";

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger("AdhocReportUtility");

    /**
     * A meaningful message to be present in the error logs that details the the
     * fact that the XSL stylesheet that contains information about rendering
     * the iterative status page in a style consistent to other ITIM html pages
     * could not be processed.
     */
    private static final String XSL_PROCESSING_ERROR_KEY = "com.ibm.itim.webclient.adhocreport.AdhocReportUtility.XSL_PROCESSING_ERROR_KEY";

    /**
     * Uses the "adhocReport" spelling, which differs from the actual package name.
     */
    private static String CLASS_NAME = "com.ibm.itim.webclient.adhocReport.AdhocReportUtility";
    public static final String QUERY_STRING = "queryString";

    /**
     * Strips the URI of this servlet from the full path and replaces it will
     * another URL ending that fits the navigation path of ITIM.
     * 
     * @param req the HTTP servlet request.
     * @param newLocation The new leaf end extension for the URL string. Note
     * that this parameter must start with a forward slash.
     * @return New URI.
     */
    public static String getModifiedURL(HttpServletRequest req, String newLocation)
    {
        StringBuffer url = new StringBuffer(req.getRequestURL().toString());
        String servletPath = req.getServletPath();
        String srturl = url.toString();
        String format = req.getParameter("ReportFormat");
        // The last occurrence is used so that an earlier match in the context path is not
        // replaced. Everything from the servlet path to the end, including any path info, becomes
        // newLocation. This assumes the servlet path appears in the URL; if it does not, the index
        // is -1 and replace throws.
        int indexofservletPath = srturl.lastIndexOf(servletPath);
        HttpSession session = req.getSession(false);
        url.replace(indexofservletPath, url.length(), newLocation);
        //Append the query string if format is csv along with servlet url
        if (format != null && format.equals("csv")) {
            String queryString = req.getQueryString();
            url.append("?");
            if (session != null) {
                // The first query string seen in a session is remembered and reused on later
                // reloads. service() clears it before each new report so that a new report stores
                // its own.
                Object temp = session.getAttribute(QUERY_STRING);
                if (temp != null) {
                    queryString = temp.toString();
                } else {
                    // If there is no query string, null is stored and "null" is appended to the
                    // URL.
                    session.setAttribute(QUERY_STRING, queryString);
                }
            }
            url.append(queryString);
        }
        return url.toString();
    }

    /**
     * Constructs an xml document, using custom/inhouse ITIM API
     * (com.ibm.itim.util.xml.Tag) to generate XML tag/Nodes and to translate
     * the strings into a JavaScript. For auto refreshing on a long running
     * operation this will construct this string with the refreshSelf attribute.
     * 
     * @param url the URL to reload
     * @param locale locale of the status message
     * @return iestatus.xml as String to write out to browser
     * @throws IOException
     */
    public static String getReportCompleteXML(String url, Locale locale)
        throws IOException
    {

        I18NMessage adhoclabels = new I18NMessage(locale,
            "reportingLabels");

        // for long running processing misc status messages
        StringBuffer xml = new StringBuffer();
        Tag iestatus = new Tag(IESTATUS);
        Tag statusRow = new Tag(STATUSROW);

        // construct <iestatus> tag
        iestatus.addAttribute(REFRESH_SELF, "true");
        iestatus.addAttribute(BGCOLOR, "white");
        iestatus.addAttribute(URL, TextUtility.escapeSpecialCharacters(url));
        // The report-complete page reloads after secs="1", whereas getSelfReloadingXML multiplies
        // its value by 1000. The two attributes are therefore written in different units.
        iestatus.addAttribute(SECS, "1");
        xml.append(iestatus.open());

        // construct <iestatus><statusRow/></iestatus> tag

        statusRow.addAttribute(STATUSMESSAGE, adhoclabels
            .getMessage(REPORT_GENERATION_COMPLETE));
        xml.append(statusRow.open());
        xml.append(statusRow.close());
        xml.append(iestatus.close());

        return xml.toString();
    }

    public static String getSelfReloadingXML(int secs, String url, Locale locale)
        throws IOException
    {

        I18NMessage adhoclabels = new I18NMessage(locale,
            "reportingLabels");

        // for long running processing misc status messages
        StringBuffer xml = new StringBuffer();
        Tag iestatus = new Tag(IESTATUS);
        Tag statusRow = new Tag(STATUSROW);

        // construct <iestatus> tag
        iestatus.addAttribute(REFRESH_SELF, "true");
        iestatus.addAttribute(BGCOLOR, "white");
        iestatus.addAttribute(URL, TextUtility.escapeSpecialCharacters(url));
        // Converts seconds to milliseconds; for example, 2 becomes "2000".
        iestatus.addAttribute(SECS, "" + (secs * 1000));
        xml.append(iestatus.open());

        // construct <iestatus><statusRow/></iestatus> tag

        statusRow.addAttribute(STATUSMESSAGE, adhoclabels
            .getMessage(REPORT_GENERATION_STATUS));
        xml.append(statusRow.open());
        xml.append(statusRow.close());
        xml.append(iestatus.close());

        return xml.toString();
    }

    /**
     * This method is used to generate error XML, with the given message
     * appended to the localized error title.
     * 
     * @param message
     * @param locale
     * @return
     * @throws IOException
     */
    public static String getErrorMsgXML(String message, Locale locale)
        throws IOException
    {

        I18NMessage adhoclabels = new I18NMessage(locale,
            "reportingLabels");

        // for long running processing misc status messages
        StringBuffer xml = new StringBuffer();
        Tag iestatus = new Tag(IESTATUS);
        Tag statusRow = new Tag(STATUSROW);

        // construct <iestatus> tag
        iestatus.addAttribute(BGCOLOR, "white");
        xml.append(iestatus.open());

        // construct <iestatus><statusRow/></iestatus> tag
        statusRow.addAttribute(STATUSMESSAGE, adhoclabels
            .getMessage(REPORT_GENERATION_ERROR)
            + message);
        xml.append(statusRow.open());
        xml.append(statusRow.close());
        xml.append(iestatus.close());

        return xml.toString();

    }

    /**
     * Transforms the given XML into HTML and writes it to the response.
     * 
     * @param req
     * @param res
     * @param sourceXML
     * @param servlet
     */
    public static void toHTML(HttpServletRequest req, HttpServletResponse res,
        String sourceXML, HttpServlet servlet) throws ServletException
    {

        String xml = null;

        // Since we're generating the XML that goes into a javascript that is
        // rendered in IE, we should have this as one of the valid content
        // types.
        try {
            // A failure to set the content type is ignored, and rendering still goes ahead.
            res.setContentType(UTF8);
        } catch (Exception exc) {
            // Nothing.
        }

        try {

            // We're now in the process of attempting to render the HTML, using
            // the XSL.
            StringWriter writer = new StringWriter();

            Transformer transformer = getTransformer("enrole.xsl", req, servlet);
            Source xmlSource = new StreamSource(new StringReader(sourceXML));
            StreamResult streamResult = new StreamResult(writer);

            // Perform transformation
            transformer.transform(xmlSource, streamResult);
            // The whole page is transformed into memory before anything is written, so an XSL
            // failure never leaves partial HTML in the response.
            writer.close();

            xml = writer.getBuffer().toString();

            PrintWriter out = res.getWriter();
            out.println(xml);
            out.flush();

        } catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toHTML", ex);
            // Every failure is reported under the fixed key; the original exception is written
            // only to the trace log.
            throw new ServletException(XSL_PROCESSING_ERROR_KEY);
        }

    }

    /**
     * Generates a transformer that can be used to transform xml into HTML. This
     * method expects the XSL file that operates upon the XML and loads it as a
     * resource of the servlet context.
     * 
     * @param xslFileName
     * @param req
     * @param servlet
     * @return
     * @throws ServletException
     */
    private static Transformer getTransformer(String xslFileName,
        HttpServletRequest req, HttpServlet servlet) throws ServletException
    {

        // Get a transformer factory instance
        TransformerFactory tFactory = TransformerFactory.newInstance();

        ServletConfig servletConfig = servlet.getServletConfig();
        ServletContext servletCtx = servletConfig.getServletContext();
        String xslFileUri = StyleSheetLocator.getStyleSheetURI(xslFileName);

        // load from the servlet context
        Templates templates = null;
        try {
            // getResource returns null for a missing stylesheet. The resulting
            // NullPointerException is caught below and rethrown as the XSL processing error.
            URL xslURL = servletCtx.getResource(xslFileUri);
            InputStream xslInputStream = xslURL.openStream();
            try {
                templates = tFactory.newTemplates(new StreamSource(xslInputStream));
            } finally {
                xslInputStream.close();
            }

        } catch (Exception exc) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTransformer", exc);
            throw new ServletException(XSL_PROCESSING_ERROR_KEY);
        }

        Transformer transformer = null;
        try {
            // Create a transformation
            transformer = templates.newTransformer();
        } catch (TransformerConfigurationException tce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTransformer", tce);
            throw new ServletException(XSL_PROCESSING_ERROR_KEY);
        }

        return transformer;

    } // END of transformer.

} // end of class.
