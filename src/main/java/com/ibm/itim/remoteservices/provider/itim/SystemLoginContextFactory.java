/*
 * Gives out SystemLoginContext instances; the implementation is named in the enrole properties.
 */
package com.ibm.itim.remoteservices.provider.itim;

public interface SystemLoginContextFactory {

    SystemLoginContext getSystemLoginContext();

}
