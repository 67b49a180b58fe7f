// Stand-in for the logging toolkit's com.ibm.log.PDXMLFormatter (not served by any registry):
// base of the XML formatter; holds the "single*" settings (fields written once in the header)
// and the helpers its subclass uses. Its own format writes one <Record> element per event.
package com.ibm.log;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDXMLFormatter extends Formatter {
    private static final Pattern MSG_ID = Pattern.compile("^\\s*([A-Z]{3,}[0-9]{3,}[A-Z])\\b");
    private boolean singleComponent;
    private boolean singleProductId;
    private boolean singleProductInstance;
    private boolean singleServer;

    public PDXMLFormatter() {
        super();
    }

    public PDXMLFormatter(String name) {
        super(name);
    }

    public Properties getConfig() {
        Properties p = super.getConfig();
        p.put("singleComponent", String.valueOf(singleComponent));
        p.put("singleProductId", String.valueOf(singleProductId));
        p.put("singleProductInstance", String.valueOf(singleProductInstance));
        p.put("singleServer", String.valueOf(singleServer));
        return p;
    }

    public void setConfig(Properties props) {
        super.setConfig(props);
        singleComponent = Boolean.valueOf(props.getProperty("singleComponent", String.valueOf(singleComponent))).booleanValue();
        singleProductId = Boolean.valueOf(props.getProperty("singleProductId", String.valueOf(singleProductId))).booleanValue();
        singleProductInstance = Boolean.valueOf(props.getProperty("singleProductInstance", String.valueOf(singleProductInstance))).booleanValue();
        singleServer = Boolean.valueOf(props.getProperty("singleServer", String.valueOf(singleServer))).booleanValue();
    }

    public boolean isSingleComponent() {
        return singleComponent;
    }

    public boolean isSingleProductId() {
        return singleProductId;
    }

    public boolean isSingleProductInstance() {
        return singleProductInstance;
    }

    public boolean isSingleServer() {
        return singleServer;
    }

    /** The message id that leads a message text (e.g. "ABCD123E ..."), or null. */
    public String getMessageId(String text) {
        if (text == null)
            return null;
        Matcher m = MSG_ID.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    public String format(LogEvent event) {
        StringBuffer b = new StringBuffer(256);
        b.append("<Record Level=\"").append(event.getLevel()).append("\" Millis=\"")
            .append(event.getTimeStamp()).append("\">\n");
        if (event.getLoggingClass() != null)
            b.append(" <Source FileName=\"").append(event.getLoggingClass()).append("\" Method=\"")
                .append(event.getLoggingMethod()).append("\"/>\n");
        b.append(" <LogText><![CDATA[").append(getMessage(event)).append("]]></LogText>\n");
        if (event.getStackTrace() != null)
            b.append(" <Exception><![CDATA[").append(event.getStackTrace()).append("]]></Exception>\n");
        b.append("</Record>\n");
        return b.toString();
    }
}
