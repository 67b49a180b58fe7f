// Stand-in for the application server's com.ibm.websphere.management.MBeanFactory (not served by
// any registry): hands out the JVM's platform MBean server, where the stand-in server has registered
// its own MBean and the one of the application it hosts; both send "j2ee.state.stopping" when the
// JVM shuts down.
package com.ibm.websphere.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

public class MBeanFactory {
    public interface J2EEStateMBean {
        String getState();
    }

    public static class J2EEState extends NotificationBroadcasterSupport implements J2EEStateMBean {
        private String state = "j2ee.state.running";
        private long sequence;

        public String getState() {
            return state;
        }

        void stopping(Object source) {
            state = "j2ee.state.stopping";
            sendNotification(new Notification(state, source, ++sequence));
        }
    }

    public synchronized MBeanServer getMBeanServer() {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            final ObjectName serverName = new ObjectName("WebSphere:type=Server,name=server1");
            final ObjectName applicationName = new ObjectName("WebSphere:type=Application,name=enrole");
            if (!server.isRegistered(serverName)) {
                final J2EEState serverState = new J2EEState();
                final J2EEState applicationState = new J2EEState();
                server.registerMBean(serverState, serverName);
                server.registerMBean(applicationState, applicationName);
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        applicationState.stopping(applicationName);
                        serverState.stopping(serverName);
                    }
                });
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }
}
