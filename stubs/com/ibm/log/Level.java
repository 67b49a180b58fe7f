// Stand-in for the logging toolkit's com.ibm.log.Level (not served by any registry):
// the ordered severity levels of a log event; a higher value is more severe.
package com.ibm.log;

import java.util.HashMap;
import java.util.Map;

public class Level implements java.io.Serializable {
    private static final Map byName = new HashMap();

    public static final Level DEBUG_MAX = new Level("DEBUG_MAX", 1000);
    public static final Level DEBUG_MID = new Level("DEBUG_MID", 2000);
    public static final Level DEBUG_MIN = new Level("DEBUG_MIN", 3000);
    public static final Level INFO = new Level("INFO", 4000);
    public static final Level WARN = new Level("WARN", 5000);
    public static final Level ERROR = new Level("ERROR", 6000);
    public static final Level FATAL = new Level("FATAL", 7000);

    private final String name;
    private final int value;

    protected Level(String name, int value) {
        this.name = name;
        this.value = value;
        byName.put(name, this);
    }

    /** The level of the given name (case ignored), or null if there is none. */
    public static Level getLevel(String name) {
        return name == null ? null : (Level) byName.get(name.trim().toUpperCase());
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof Level && ((Level) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return name;
    }
}
