/*
 * Loads custom report definitions from report.xml into a list of Report objects. The constructor
 * sets up a Xerces SAX reader with validation and external entity and DTD loading turned off. It
 * attaches a ReportHookContentHandler, which calls addReport for each report element, and then
 * parses the file. getReports and isReport afterwards read the filled list.
 */
package com.ibm.itim.webclient.report;

import com.ibm.itim.common.properties.PropertiesManager;

import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Exposure of custom reports to web client. Hook into process that parses and maintains XML file for accessing custom reports.
 *
 */
public class ReportHook {
    /**
     * Loaded by name at construction; if the class cannot be loaded, the failure is only printed
     * and no reports are loaded.
     */
    public final static String  DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

    private final static String REPORT_XML          = "report.xml"; // name of XML file

    Vector                      reports             = new Vector(6);

    public ReportHook() {
        try {
            XMLReader reader = (XMLReader) Class.forName(DEFAULT_PARSER_NAME).newInstance();

            /* Set parser properties */
            reader.setFeature("http://xml.org/sax/features/validation", false);
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            reader.setFeature("http://apache.org/xml/features/validation/schema", false);
            // do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // associate a content handler
            ReportHookContentHandler reportHookContentHandler = new ReportHookContentHandler(this);
            reader.setContentHandler(reportHookContentHandler);

            PropertiesManager prop = PropertiesManager.gInstance();
            File file = new File(prop.findDataDir(), REPORT_XML);

            InputSource inputSource = new InputSource(new FileReader(file));

            // The handler callbacks run during this call, so reports is complete, in document
            // order, when the constructor returns.
            reader.parse(inputSource);

        } // endTry
        catch (SAXParseException saxParseException) {
            saxParseException.printStackTrace();
        } catch (SAXException saxException) {
            saxException.printStackTrace();
        } catch (Throwable throwable) {
            // Every failure is printed and swallowed, and reports added before a parse error stay
            // in the list, so callers can receive a partial list.
            throwable.printStackTrace();
        } // endTry-catch


    } // end ReportHook ctor

    public void addReport(String name, String url, String action) {
        Report report = new Report(name, url, action);
        reports.add(report);
    } // end addReport

    /**
     * Returns the hook's own Vector, so callers see and can change this list.
     */
    public Vector getReports() {
        return reports;
    } // end getReports  

    public boolean isReport(String name) {
        Report report;

        Iterator itr = reports.iterator();

        while (itr.hasNext()) {
            report = (Report) itr.next();

            // Case-sensitive match that stops at the first report with that name; the handler
            // throws rather than add a report without a name.
            if (report.name.equals(name)) {
                return true;
            }
        }

        return false;
    } // end isReport
     
} // end ReportHook class
