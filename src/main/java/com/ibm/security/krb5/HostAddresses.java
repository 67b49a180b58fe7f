package com.ibm.security.krb5;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The network addresses of a host, as tickets carry them.
 */
public class HostAddresses {

    private InetAddress[] addresses;

    /**
     * The array is stored as given, not copied.
     */
    public HostAddresses(InetAddress[] addresses) {
        this.addresses = addresses;
    }

    /**
     * Returns the addresses of the local host.
     */
    public static HostAddresses getLocalAddresses() throws UnknownHostException {
        // The local name is resolved again so that every address of that name is returned, not
        // only the one getLocalHost gives.
        InetAddress local = InetAddress.getLocalHost();
        return new HostAddresses(InetAddress.getAllByName(local.getHostName()));
    }

    public InetAddress[] getInetAddresses() {
        return addresses;
    }
}
