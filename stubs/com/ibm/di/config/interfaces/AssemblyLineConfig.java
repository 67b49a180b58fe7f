// Stand-in for the integration engine's com.ibm.di.config.interfaces.AssemblyLineConfig: the
// configuration of one assembly line (see com.ibm.di.config.xml.MetamergeConfigXML).
package com.ibm.di.config.interfaces;

public interface AssemblyLineConfig {

    String getName();
}
