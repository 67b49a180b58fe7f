package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * An administrative domain (AdminDomain) is a type of container within
 * which a collection of accounts can be managed by a set of defined administrators.
 * An administrative domain is only allowed to manage accounts of a single
 * service.Administrative domains are used so that a set of administrators can be
 * restricted to only a specified subset of accounts. An administrative domain
 * object is a container that restricts the domain that administrators
 * associated with the domain container can manage.  Only administrators and their
 * proxies may be associated with an administrative domain container.
 * <p>
 * An administrative domain has the following main properties:
 * <ul>
 * <li>one organization, which is required</li>
 * <li>one administrator, which is optional</li>
 * <li>one or more services</li>
 * </ul>
 * An example:
 * <p>
 * Joe is an administrator with general permissions to manage
 * all mailbox and NT accounts for the admnistrative domain named "NC office".
 * "NC office" is associated with two services:  a mailbox service and a NT service.
 * "NC office" is associated with a container named  "NC ou", which is defined in
 * "NA org" organization.
 */
public class AdminDomainEntity extends OrganizationalContainerEntity {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainEntityEntryExit$__TRC;

    /**
     * Relationship name - administrator
     * <br/>
     * Cardinality: 1 to many
     * <br/>
     * Owner: subject
     */
    public static final String ADMINISTRATOR = "administrator";
    /**
     * Trace output is used only for an InstantiationException; lookup failures go to the system
     * log.
     */
    private static PDLogger trace = JLogUtil.getTraceLogger(AdminDomainEntity.class);

    /**
     * Constructs an AdminDomainEntity with the specified profile and
     * AdminDomain object.
     * <p>
     * @param objectProfile
     *            The profile to associate with this object.
     * @param organizationContainer
     *            The organizational container information
     *            to associate with this object.
     *
     */
    public AdminDomainEntity(ObjectProfile objectProfile, AdminDomain organizationContainer) {
        super(objectProfile,organizationContainer);
    }

    /**
     * Constructs and initializes an AdminDomainEntity with the specified
     * AdminDomain object.
     * <p>
     *
     * @param organizationContainer The organizational container information
     *                                      to associate with this object
     *<br>
     */
    public AdminDomainEntity(AdminDomain organizationContainer) 
    {
        super(organizationContainer);
    }

    /**
     * Obtains the administrators for this domain. These administrators are
     * allowed to manage all accounts within this domain.
     *
     * @return The administrators for this domain.
     * 
     * @exception ModelIntegrityException thrown if reference in this relationship could
     *                             not be resolved.
	 * @exception ModelCommunicationException
	 *                        communication failure occurs
	 */
    public Collection getAdministrators() throws ModelCommunicationException, ModelIntegrityException {
        String thisMethod = "getAdministrators";
        Object[] tokens = new Object[2];
        tokens[0] = ADMINISTRATOR;
        // Tokens fill in the message for RELATIONSHIP_NOT_FOUND, naming the relationship and this
        // domain's DN.
        tokens[1] = getDistinguishedName().toString();
                Relationship rel = null;
                Collection col = null;
                try {
                    // This goes through the registered "administrator" relationship, so unresolved
                    // persons are skipped as in AdminDomainAdministrator.evaluate, and a missing
                    // attribute gives an empty collection rather than an error.
                    rel = getRelationship(ADMINISTRATOR);
                    col = rel.evaluate();
                } catch (ObjectNotFoundException mex) {
                    // Both lookup failures are turned into one ModelIntegrityException so callers
                    // see a single integrity error.
                    SystemLog.getInstance().logError(this, thisMethod, mex.getMessageId());
                    throw new ModelIntegrityException(
                        "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                                tokens,
                                null);           
                } catch (InstantiationException ex) {
                    trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
                    throw new ModelIntegrityException(
                        "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                                tokens,
                                null);           
                }
                return col;
    }    

    /**
     * Set the administrators to this domain. These administrators are
     * allowed to manage all accounts within this domain.
     *
     * @param administrators the administrators for the domain.
     * @exception ModelCommunicationException
     *                  thrown when the object model service/system fails to operate
     * @exception ObjectNotFoundException
     *                  thrown when the entity object does not exist in the directory     
     */
    public void setAdministrators(Collection administrators) 
         throws ModelCommunicationException, ObjectNotFoundException {
            
            // Every element must be a PersonEntity, otherwise a ClassCastException is thrown
            // before the directory object is changed. A null collection throws right away.
            Iterator it = administrators.iterator(); 
            Collection dns = new Vector(administrators.size());
            while (it.hasNext()) {
                PersonEntity perEntity = (PersonEntity)it.next();
                DistinguishedName personDN = perEntity.getDistinguishedName();
                dns.add(personDN.toString());
            }
            DirectoryObject dirObj = this.getDirectoryObject();
            // This replaces the whole attribute; an empty collection clears all administrators.
            // Duplicates are not removed.
            dirObj.setAttribute(new AttributeValue(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR, dns));
            // The change only persists once update runs; until then it lives in the in-memory
            // directory object.
            this.update();
    
    }

    /**
     * Adds an administrator to this admin domain. If the administrator is
     * already associated with this admin domain, then the operation has no effect on data.
     *
     * @param administrator the Administrator object to add to this admin domain.
     * @exception ModelCommunicationException
     *                  thrown when the object model service/system fails to operate
     * @exception ObjectNotFoundException
     *                  thrown when the entity object does not exist in the directory          
     */
    public void addAdministrator(PersonEntity administrator) 
        throws ModelCommunicationException, ObjectNotFoundException {
    
            DistinguishedName personDN = administrator.getDistinguishedName();
            DirectoryObject dirObj = this.getDirectoryObject();
            AttributeValue attr = dirObj.getAttribute(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR);
            if (attr != null) {
                Collection personDNs = attr.getValues();
                if (personDNs != null) {
                    // The membership check compares DN strings exactly, so a DN that differs only
                    // in spelling or case is added as a second entry.
                    if (!personDNs.contains(personDN.toString())) {
                        personDNs.add(personDN.toString());
                        // The returned values collection is changed in place and then set again,
                        // so the change does not depend on whether getValues hands back a live
                        // view.
                        dirObj.setAttribute(new AttributeValue(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR, personDNs));
                        update();  
                    }
                } else {
                    // When the attribute exists with null values, update runs without adding
                    // anything, so the administrator is not recorded on this path.
                    update();
                }
            } else {
                // With no existing attribute, the attribute is created holding this single DN.
                dirObj.addAttribute(new AttributeValue(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR, personDN.toString()));
                update();
            }

    }

    /**
     * Removes an Administrator object from the administrative domain.
     * If the Adminstrator is currently not participating in this
     * relationship, then no operation is performed.
     *
     * @param administrator the administrator to remove from this domain.
     *
     * @exception ModelCommunicationException
     *                  thrown when the object model service/system fails to operate
     * @exception ObjectNotFoundException
     *                  thrown when the entity object does not exist in the directory     
     */
    public void removeAdministrator(PersonEntity administrator) 
        throws ModelCommunicationException, ObjectNotFoundException {
        
            DistinguishedName personDN = administrator.getDistinguishedName();
            DirectoryObject dirObj = this.getDirectoryObject();
            AttributeValue attr = dirObj.getAttribute(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR);
            if (attr != null) {
                Collection personDNs = attr.getValues();
                if (personDNs != null) {
                    // Removal also matches exact DN strings; if no entry matches, nothing is
                    // written and update is not called.
                    if (personDNs.contains(personDN.toString())) {
                        personDNs.remove(personDN.toString());
                        // Removing the last administrator leaves an empty attribute rather than
                        // deleting it.
                        dirObj.setAttribute(new AttributeValue(AdminDomain.DOMAIN_ATTR_ADMINISTRATOR, personDNs));
                        update();  
                    }
                }
            }    
    }

    /**
     * Obtains the organization that owns this domain.
     *
     * @return The organization that owns this domain.
     *
     * @exception ModelIntegrityException thrown if reference in this relationship could
     *                             not be resolved.
	 * @exception ModelCommunicationException
	 *                        communication failure occurs
     */
    public OrganizationEntity getOrganization() 
        throws ModelCommunicationException, ModelIntegrityException {
        OrganizationEntity orgEntity = null;
        String thisMethod = "getOrganization";
        Object[] tokens = new Object[2];
        tokens[0] = "organization";
        tokens[1] = getDistinguishedName().toString();

        Relationship rel = null;
        Collection col = null;
        try {
            // The organization relationship is taken to return at most one item; only the first
            // element is used and any others are ignored.
            rel = getRelationship("organization");
            col = rel.evaluate();
            Iterator it = col.iterator();
            if (it.hasNext()) {
                orgEntity  = (OrganizationEntity)it.next();
            } else {
                // relationship not found
                throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                        tokens,
                        null);           
            }
        } catch (ObjectNotFoundException mex) {
            SystemLog.getInstance().logError(this, thisMethod, mex.getMessageId());
            throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                     tokens,
                     null);   
        } catch (InstantiationException ex) {
             trace.exception(Level.DEBUG_MIN,this, thisMethod, ex);
             throw new ModelIntegrityException(
                        "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                        tokens,
                        null);   
        }
        return orgEntity;      
    }

    
     
}
