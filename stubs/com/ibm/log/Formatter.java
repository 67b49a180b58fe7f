// Stand-in for the logging toolkit's com.ibm.log.Formatter (not served by any registry):
// turns a log event into one plain text line (plus the stack trace, if any).
package com.ibm.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class Formatter {
    private String name;

    public Formatter() {
        this("");
    }

    public Formatter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Properties getConfig() {
        return new Properties();
    }

    public void setConfig(Properties props) {
    }

    public String format(LogEvent event) {
        StringBuffer b = new StringBuffer(128);
        long t = event.getTimeStamp();
        b.append(getDate(t)).append(' ').append(getTime(t)).append(' ');
        b.append(event.getLevel()).append(' ');
        if (event.getLoggingClass() != null)
            b.append(event.getLoggingClass()).append(' ').append(event.getLoggingMethod()).append(' ');
        b.append('[').append(event.getThreadName()).append("] ");
        b.append(getMessage(event)).append('\n');
        if (event.getStackTrace() != null)
            b.append(event.getStackTrace());
        return b.toString();
    }

    /** The event's text: the resolved message or the trace text. */
    public String getMessage(LogEvent event) {
        return event.getText();
    }

    public String getDate(long time) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
    }

    public String getTime(long time) {
        return new SimpleDateFormat("HH:mm:ss.SSS z").format(new Date(time));
    }
}
