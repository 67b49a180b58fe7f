// Stand-in for the Swing diagram library (com.nwoods.jgo) under the workflow designer applet:
// maps each copied object to its copy.
package com.nwoods.jgo;

import java.util.HashMap;

public class JGoCopyEnvironment extends HashMap {
}
