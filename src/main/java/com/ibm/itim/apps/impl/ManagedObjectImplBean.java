package com.ibm.itim.apps.impl;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;

import java.util.Collection;

/**
 * Session bean behind the managed objects of the application API: reads the data of a
 * directory object and resolves its relationships (parent, owner, service, supervisor, ...)
 * for a user allowed to search it. The class name passed in names the managed object
 * class of the caller.
 */
public class ManagedObjectImplBean extends StatelessSessionBeanBase {

    private static final String OPERATION_NOT_ALLOWED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
    private static final String RELATIONSHIP_NOT_FOUND = "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND";

    public DirectoryObject getData(AuthenticationObject authObj, DistinguishedName dn, String className)
            throws ApplicationException {
        return getData(new PlatformSigner().verify(authObj), dn, className);
    }

    public DirectoryObject getData(DistinguishedName forDn, DistinguishedName dn, String className)
            throws ApplicationException {
        return lookup(forDn, dn).getDirectoryObject();
    }

    public Collection resolveRelationship(AuthenticationObject authObj, DistinguishedName dn,
            String attrName, String filter) throws ApplicationException {
        return resolveRelationship(new PlatformSigner().verify(authObj), dn, attrName, filter);
    }

    /**
     * Returns the distinguished names of the objects related to the object by the named
     * relationship.
     */
    public Collection resolveRelationship(DistinguishedName forDn, DistinguishedName dn,
            String attrName, String filter) throws ApplicationException {
        DirectoryObjectEntity entity = lookup(forDn, dn);
        try {
            return entity.getRelationship(attrName).evaluateReferences();
        } catch (ModelException e) {
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (InstantiationException e) {
            throw new ApplicationException(RELATIONSHIP_NOT_FOUND, new Object[] {attrName, dn.toString()}, e);
        }
    }

    /**
     * Looks the object up and checks that the user may search it.
     */
    private DirectoryObjectEntity lookup(DistinguishedName forDn, DistinguishedName dn)
            throws ApplicationException {
        try {
            DirectoryObjectEntity entity = new DirectoryObjectSearch().lookup(dn);
            SystemUserEntity user = new SystemUserSearch().lookup(forDn);
            if (!new AccessAuthority().isClassOperationAllowed(user, entity, "search")) {
                throw new AuthorizationException(OPERATION_NOT_ALLOWED);
            }
            return entity;
        } catch (ModelException e) {
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }
}
