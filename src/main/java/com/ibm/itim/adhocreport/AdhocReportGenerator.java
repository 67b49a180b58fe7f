package com.ibm.itim.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerBean;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

import javax.naming.NamingException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Driver;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Options;
import org.xml.sax.InputSource;

/**
 * Generates PDF and CSV reports from a given set of XML data, an XSL stylesheet, and other
 * parameters.
 */
public class AdhocReportGenerator
{
	private static final String FONT = "font";
	private static final String FONT_CONFIG = "userconfig.xml";
	private static final String ENROLE_FONT = "enrole.font"; 
	private static final String DEFAULT_FONT = "sans-serif";
	private static final String TIME = "time";
	private static final String TITLE = "title";
	private static final String AUTHOR = "author";
	private static final String PAGE_NUMBERING = "pagenumbering";

	
	/**
	 * This trace class name differs in case from the package name, so logging filters need this
	 * exact spelling.
	 */
	private static String CLASS_NAME = "com.ibm.itim.adhocReport.AdhocReportGenerator";
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(AdhocReportGenerator.class);
    private static final String HEBREW_LANGUAGE = "he";
    private static final String HEBREW_LANGUAGE2 = "iw";
    public static final String ARABIC_LANGUAGE = "ar";

    /**
     * Construct the Fully formed XML document.
     * param title the title of the report
     * param showLogo flag indicating whether or not to show the logo
     * param showTimeStamp flag indicating whether or not to show the time stamp
     * param timeStamp the time zone of the time stamp
     * param showUser flag indicating whether or not to show the user
     * param reportData the data retrieved for the report
     * param signedToken the security object containing the user credentials
     * @return XML document
     * @throws NamingException
     * @throws IOException
     */

    private static String constructXMLDocument (
		String title,
		boolean showLogo,
		boolean showTimeStamp,
        String timeStamp,
		boolean showUser,
		String reportData,
        AuthenticationObject signedToken,
        Locale locale
    ) throws NamingException, IOException
    {
        String thisMethod = "constructXMLDocument";
        String xmlString=null;
        I18NMessage i18NMessage = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
        // Decided from the display language name, which depends on the default locale's language,
        // not the report locale alone.
        boolean isArabic = (locale.getDisplayLanguage().toLowerCase().startsWith("arab"));
        // here we set the string required used in Arabic/Bidi chars
        int stringRequired = 0;
        String locLang = locale.getLanguage();
        if(locLang != null)
        {
            if(locLang == ARABIC_LANGUAGE)
                stringRequired = 2;
            else if((locLang == HEBREW_LANGUAGE)||(locLang == HEBREW_LANGUAGE2))
                stringRequired = 1;
        }
        
        // Get the customed logo file.
        String logoFile = Helper.getLogoDir()+File.separator+"logo.gif";
                
		File file = new File (logoFile);
		// The custom logo appears only when the template asks for it and logo.gif exists in the
		// logo directory.
		boolean showCustLogo = (file.exists() && showLogo == true) ? true : false;
				
		xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String fontName= DEFAULT_FONT;
		 try {
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			// A missing property or manager failure keeps the sans-serif default; the value is
			// looked up per locale string, for example "en_US".
			fontName = propertiesManager.getProperty(AdhocReportGenerator.ENROLE_FONT, locale.toString());
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,  thisMethod,e, "No font properties found, default font is used");
		}
		
        xmlString += "<AdHocReport version=\"1.0\" font=\""+fontName+"\"";
		// set the main direction of the report
		if (stringRequired != 0)
		{
			xmlString += " direction=\"right\"";			
		}
		else
		{
			xmlString += " direction=\"left\"";
		}
        xmlString += " tivoliIMbannerlogo=\"file:///"+Helper.getLogoDir()+File.separator+"tivoli-im-banner.bmp"+"\"";
        xmlString += " tivoliIMlogo=\"file:///"+Helper.getLogoDir()+File.separator+"tivoli-im.bmp"+"\"";
        xmlString += ">";
		xmlString += "<ReportHeader>";
		xmlString += "<Title>";
        // The title sits in CDATA, so markup characters in it are not parsed, but a title
        // containing "]]>" would end the section early.
        xmlString += "<![CDATA["+title+"]]>";
		xmlString += "</Title>";
		if (showCustLogo== true)
		{
            xmlString += "<Logo>";
            xmlString += "\"file:///"+Helper.getLogoDir()+File.separator+"logo.gif"+"\"";
            xmlString += "</Logo>";
		}
		xmlString += "<Time>";

        if (showTimeStamp == true)
		{
        // Format and display the time stamp.
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            // An empty or unknown zone ID yields GMT from TimeZone.getTimeZone rather than an
            // error.
            TimeZone tz = TimeZone.getTimeZone( timeStamp );
            DateFormat formatter = DateFormat.getDateTimeInstance (DateFormat.LONG,DateFormat.LONG, locale);
            formatter.setTimeZone(tz);
            // here the timeStamp is formatted to support BIDI and Arabic characters if any
            // first bidi characters then timeStamp
            xmlString += "<![CDATA["+i18NMessage.getMessage(TIME, stringRequired)+"]]>" + ":"
            + AdhocReportManagerBean.convertBidi(formatter.format (date), isArabic);
		}
		xmlString += "</Time>";
		xmlString += "<Author>";
		if (showUser == true)
		{
			// we put the string in CDATA because we don't want it to be parsed by xerces (the driver
			// tries to resolve entities otherwise by searching for dtd in account names).

            xmlString += "<![CDATA["+i18NMessage.getMessage(AUTHOR, stringRequired)+"]]>" + ":"
            			+ "<![CDATA[" + AdhocReportManagerBean.convertBidi(signedToken.getUserId(), isArabic) + "]]>";
		}
		xmlString += "</Author>";
		xmlString += "</ReportHeader>";
        // Directional characters are escaped before the XSL and FOP pass and restored in getPDF
        // once the PDF is built; both steps must stay paired.
        xmlString += TextUtility.escapeDirectionalCharacters(reportData);

        String pageNumberingString = i18NMessage.getMessage(PAGE_NUMBERING, stringRequired);

        xmlString += "<ReportFooter> "+pageNumberingString+" </ReportFooter>";
        xmlString += "</AdHocReport>";

        traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,thisMethod,"xmlString = "+xmlString);
        return xmlString;
    }

    /**
     * Method readFileToString.
     * @param file the file to be converted to a String
     * @return String
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static String readFileToString(File file)
            throws FileNotFoundException, IOException
    {
        // Lines are rejoined with "\n" whatever the original line endings were, and the file is
        // read with the platform default charset.
        String fileString = new String();
        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        String buffer;

        try
        {
            while ((buffer = bufferedReader.readLine()) != null)
            {
                fileString += buffer + "\n";
            }
        }
        finally
        {
            bufferedReader.close();
        }

        return fileString;
    }


    /**
     * getProperty used to fetch report labels.
     * @param name the label to be fetched
     * @return the String labels for the given language
     */
    private static String getProperty(String name, Locale locale)
    {
        I18NMessage labels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
        return labels.getMessage(name);
    }

    /**
     * getPDF
     * @param reportID the id for the report type
     * @param reportData the data retrieved for the report
     * @param reportTemplate the reportTemplate of the report
     * @param signedToken the security object containing the user credentials
     * @param locale locale for I18N
     * @param reportManager the adhocReportManager to make call to get the stylesheet for the reportID
     * @return   String PDF report
     * @throws FileNotFoundException
     * @throws IOException
     * @throws NamingException
     * @throws RemoteException
     * @throws MissingResourceException
     * @throws TransformerConfigurationException
     * @throws TransformerException
     * @throws FOPException
     * @throws ApplicationException
     */
	public static String getPDF (
		int reportID,
		String reportData,
        AdhocReportTemplate reportTemplate,
        AuthenticationObject signedToken,
        Locale locale,
        AdhocReportManager reportManager
        ) throws FileNotFoundException, IOException, NamingException,
                 RemoteException, MissingResourceException,
                 TransformerConfigurationException, TransformerException, FOPException,
                 ApplicationException

    {
        ReportXML reportXML = null;
        String title = "";
        boolean showLogo = true;
        boolean showTimeStamp = true;
        String timeStamp = "";
        boolean showUser = false;
        boolean isArabic = (locale.getDisplayLanguage().toLowerCase().startsWith("arab"));
        I18NMessage adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);

        if (reportTemplate != null)
		{
            reportXML = reportTemplate.getReportXML();
			// With a template, every header option comes from its ReportXML; without one, the
			// defaults above apply (logo and time stamp on, user off).
			title = adhoclabels.getMessage(locale, reportTemplate.getTitle());
            showLogo = reportXML.showLogo();
            showTimeStamp = reportXML.showTimestamp();
            timeStamp = reportXML.getTimestampTimeZone();
            showUser = reportXML.showUser();
        }
        //if reportTemplate is null, then the report must be one of the System Default reports.
        //set appropriate titles
        else if (reportID == Constants.ACI_REPORT_ID)
        	title = adhoclabels.getMessage(locale, "accessControlInformation");
        else if (reportID == Constants.RECON_REPORT_ID)
        	title = adhoclabels.getMessage(locale, "reconciliationStatistics");
        else if (reportID == Constants.AUDIT_REPORT_ID)
        	title = adhoclabels.getMessage(locale, "auditEvents");            
		
        if (title != null)
        	title = AdhocReportManagerBean.convertBidi(title, isArabic);

        String xmlString = constructXMLDocument(title, showLogo, showTimeStamp, timeStamp, showUser, reportData, signedToken, locale);
        
		String stylesheetName = "standard";
		if (reportTemplate!=null)
			stylesheetName = reportTemplate.getStylesheetName();
        // Template reports use their own stylesheet; default reports use the one named "standard".
        File xsl = reportManager.getStylesheet(signedToken, stylesheetName, locale);
        String xslString = readFileToString(xsl);

        String report = formatReport(xmlString, xslString);
        
        //When doing Bidi processing to the entire report, 
        //some characters need to be escaped to make it work.
        //Now we should unescape the characters in the report.
        report = TextUtility.unescapeDirectionalCharacters(report);
        
        return report;
    }

    private static String formatReport(String xml, String xsl) throws
        TransformerConfigurationException,
        TransformerException, IOException, FOPException
    {
        //pipe output from transformer into driver
        //to avoid having to write out intermediate temporary files
        String report = null;
        Source xmlSource = new StreamSource(new StringReader(xml));
        Source xslSource = new StreamSource(new StringReader(xsl));
        Writer writer = new StringWriter();
        StreamResult xmlResult = new StreamResult(writer);
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer(xslSource);

        // First pass: XSL turns the report XML into formatting objects held in memory, which then
        // feed the FOP driver with no temporary files.
        transformer.transform(xmlSource, xmlResult);
        Reader reader = new StringReader(writer.toString());
        writer.flush();
        writer.close();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Driver driver = new Driver(new InputSource(reader), baos);

        // PDF renderer
        driver.setRenderer(1);
        // Sets a JVM-wide system property, affecting every SAX parser lookup in the process,
        // before FOP runs.
        System.setProperty("org.xml.sax.parser",
                           "org.apache.xerces.parsers.SAXParser");

        // loads the font configuration
        new Options(new
            File(PropertiesManager.gInstance().findDataDir()+File.separator+FONT, FONT_CONFIG));
		
        driver.run();
        // PDF bytes are turned into a String one character per byte (ISO-8859-1); callers take
        // the bytes back with the same charset.
        report = new String(baos.toByteArray(), "ISO-8859-1");
        return report;
    }

    /**
     * getCSV used to get Document in the CSV format.  This method currently does not use a stylesheet.
     * @param reportID the id for the report type
     * @param reportData the data retrieved for the report
     * @param reportTemplate the reportTemplate of the report
     * @param signedToken the security object containing the user credentials
     * @param locale locale for I18N
     * @return CSV report
     */
    public static String getCSV(
        int reportID,
        String reportData,
        AdhocReportTemplate reportTemplate,
        AuthenticationObject signedToken,
        Locale locale)
    {
        String xmlString = "";

        ReportXML reportXML = null;
        String title = "";
        boolean showLogo = true;
        boolean showTimeStamp = true;
        String timeStamp = "";
        boolean showUser = false;

        I18NMessage adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);

        if (reportTemplate != null)
		{
            reportXML = reportTemplate.getReportXML();
			title = adhoclabels.getMessage(locale, reportTemplate.getTitle());
            showLogo = reportXML.showLogo();
            showTimeStamp = reportXML.showTimestamp();
            timeStamp = reportXML.getTimestampTimeZone();
            showUser = reportXML.showUser();
        }
        //if reportTemplate is null, then the report must be one of the System Default reports.
        //set appropriate titles
        else if (reportID == Constants.ACI_REPORT_ID)
        	title = adhoclabels.getMessage(locale, "accessControlInformation");
        else if (reportID == Constants.RECON_REPORT_ID)
        	title = adhoclabels.getMessage(locale, "reconciliationStatistics");
        else if (reportID == Constants.AUDIT_REPORT_ID)
        	title = adhoclabels.getMessage(locale, "auditEvents");
		
		I18NMessage i18NMessage = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);

        // Each header line is one quoted CSV field; a quote inside the title or user ID is not
        // escaped.
        xmlString += "\""+i18NMessage.getMessage(TITLE)+": "+title+"\"";

        xmlString += "\n";
        	
        if (showTimeStamp == true)
        {
			Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			TimeZone tz = TimeZone.getTimeZone( timeStamp );
			DateFormat formatter;
			// Bidi locales use a MEDIUM time style instead of LONG.
			if(isBidiLocalized(locale))
			{
				formatter = DateFormat.getDateTimeInstance (DateFormat.LONG,DateFormat.MEDIUM, locale);	
			}
			else 
			{
				formatter = DateFormat.getDateTimeInstance (DateFormat.LONG,DateFormat.LONG, locale);
			}
			
			formatter.setTimeZone(tz);

			xmlString += "\""+i18NMessage.getMessage(TIME)+": "+formatter.format (date)+"\"";
            xmlString += "\n";
         }
        if (showUser == true)
		{
            xmlString += "\""+i18NMessage.getMessage(AUTHOR)+": "+signedToken.getUserId()+"\"";
            xmlString += "\n";
        }
        // A blank line separates the header from the report data.
        xmlString += "\n";
        xmlString += reportData;
		return xmlString;
    }

    /**
     * new method to determine if a language is Bidi localiized or not
     */
    public static boolean isBidiLocalized(Locale locale)
    {
    	// Matched by substring on the language code, so any code containing "he", "iw" or "ar"
    	// counts as bidi.
    	String loc = locale.getLanguage();
    	if( (loc.indexOf(HEBREW_LANGUAGE)!=-1) || (loc.indexOf(HEBREW_LANGUAGE2)!=-1)|| (loc.indexOf(ARABIC_LANGUAGE)!=-1) )
    		return true;
    	else return false;    		
    }
}
