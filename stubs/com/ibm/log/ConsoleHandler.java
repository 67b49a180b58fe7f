// Stand-in for the logging toolkit's com.ibm.log.ConsoleHandler (not served by any registry):
// writes formatted events to the standard error stream.
package com.ibm.log;

public class ConsoleHandler extends Handler {
    protected void write(String text) {
        System.err.print(text);
        System.err.flush();
    }
}
