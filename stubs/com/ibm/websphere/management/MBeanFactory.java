// Stand-in for the application server's com.ibm.websphere.management.MBeanFactory (not served by
// any registry).
package com.ibm.websphere.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public class MBeanFactory {
    public MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
