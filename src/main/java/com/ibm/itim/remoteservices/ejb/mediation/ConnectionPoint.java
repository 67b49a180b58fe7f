/*
 * Serializable callback interface: implementers receive a RequestStatus when complete is called.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.remoteservices.provider.RequestStatus;

import java.io.Serializable;

public interface ConnectionPoint extends Serializable {
    public void complete(RequestStatus requestStatus);
}
