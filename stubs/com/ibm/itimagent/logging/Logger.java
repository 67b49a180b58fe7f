// Stand-in for the agent toolkit's com.ibm.itimagent.logging.Logger: its text trace goes to the
// project's trace logger of the named class.
package com.ibm.itimagent.logging;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

public class Logger {

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void logText(Level level, String className, String methodName, String text) {
        JLogUtil.getTraceLogger(className).text(level, className, methodName, text);
    }
}
