// Stand-in for the logging toolkit's com.ibm.log.Handler (not served by any registry):
// base of the outputs; formats each event with its formatter and writes the text.
package com.ibm.log;

import java.util.Properties;

public abstract class Handler implements LogEventListener {
    private Formatter formatter = new Formatter();

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    /** Reads the handler's own settings from its configuration entry. */
    public void setConfig(Properties props) {
    }

    public synchronized void handleEvent(LogEvent event) {
        write(formatter.format(event));
    }

    protected abstract void write(String text);
}
