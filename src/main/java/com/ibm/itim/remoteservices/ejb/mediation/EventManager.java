/*
 * Remote EJB interface combining EJBObject with the EventManagerInterface methods.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import javax.ejb.EJBObject;

public interface EventManager extends EJBObject, EventManagerInterface
{   

}
