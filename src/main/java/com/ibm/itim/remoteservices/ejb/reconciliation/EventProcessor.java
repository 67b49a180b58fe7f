package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;

import java.util.Collection;
import java.util.List;

/**
 * The EventProcessor defines the interface used to process create, modify and
 * delete 'account' events.
 * <p>
 * The default implementation (AccountEventProcessor) processes eraccount
 * events. Other EventProcessor implementations are used to
 * process other types of events (i.e. person objects)
 *
 */
public interface EventProcessor {
    /**
     * Create an object for an add event.
     *
     * @param identityServer The identity server's data model service
     * @param objectClasses A list of object class names
     * @param parents A list of parent object dns for this new object
     * @param values The AttributeValues to be assigned to the new object
     * @return Status of the AddRequest.
     */
    public abstract RequestStatus processAddRequest(Service identityServer,
            List objectClasses, Collection parents, AttributeValues values);

    /**
     * Modify an object's attributes.
     *
     * @param identityServer The identity server.
     * @param objectName The object's distinguished name.
     * @param modifications The attribute modifications.
     * @return Status of the ModifyRequest.
     */
    public abstract RequestStatus processModifyRequest(Service identityServer,
            String objectName, AttributeChanges modifications);

    /**
     * Delete an object.
     *
     * @param identityServer The identity server.
     * @param objectName The distinguished name.
     * @return Status of the DeleteRequest.
     */
    public abstract RequestStatus processDeleteRequest(Service identityServer,
            String objectName);

    /**
     * Return the object with the given distinguished name.
     *
     * @param identityServer The identity server's data model service
     * @param dn The distinguished name of the object to return.
     * @return The object returned.
     */
    public abstract DirectoryObject lookup(Service identityServer, String dn)
    throws RemoteServicesException, ObjectNotFoundException;
}
