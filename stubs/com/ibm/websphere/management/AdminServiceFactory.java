// Stand-in for the application server's com.ibm.websphere.management.AdminServiceFactory (not
// served by any registry): hands out the JVM's platform MBean server.
package com.ibm.websphere.management;

public class AdminServiceFactory {
    private static final MBeanFactory factory = new MBeanFactory();

    public static MBeanFactory getMBeanFactory() {
        return factory;
    }
}
