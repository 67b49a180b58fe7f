package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

/**
 * Marks the classes that work with operations of the service definition (service.def) of an
 * integrator-reached resource.
 */
public interface ServiceXSD {
}
