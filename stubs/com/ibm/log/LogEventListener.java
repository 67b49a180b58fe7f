// Stand-in for the logging toolkit's listener type (not served by any registry):
// anything a logger hands its events to (the handlers).
package com.ibm.log;

public interface LogEventListener {
    void handleEvent(LogEvent event);
}
