package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Domain model object representing an IBM Tivoli Identity Manager Person.
 */
public class PersonEntity extends DirectoryObjectEntity {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$__TRC;

    /**
     * Relationship name for the Person's Organization.
     */
    public static final String ORGANIZATION = "organization";

    /**
     * Relationship name for the Person's Parent.
     */
    public static final String PARENT = "parent";

    /**
     * Relationship name for the Person's Supervisor.
     */
    public static final String SUPERVISOR = "supervisor";

    /**
     * Relationship name for a Person's Roles.
     */
    public static final String ROLE = "role";

    private static PDLogger trace = JLogUtil.getTraceLogger (PersonEntity.class);

    /**
     * Creates a new Person DataService Model Object based on a Profile Object
     * and a directory object.
     * 
     * @param directoryObject
     *            The underlying Person directory object.
     * @param objectProfile
     *            Profile representing the object.
     */
    public PersonEntity (ObjectProfile objectProfile,  Person directoryObject)
    {
        super (objectProfile,  directoryObject);
    }

    /**
     * Creates a new Person DataService Model Object from a directory object
     * alone.
     * 
     * @param directoryObject
     *            The underlying Person directory object.
     */
    public PersonEntity (Person directoryObject)
    {
        super (directoryObject);
    }

    /**
     * The roles that the person is a member of.
     * 
     * @return A Collection of Roles
     * @throws ModelIntegrityException
     *             if the roles cannot be read - for example, some roles may
     *             have incorrect DN's of their owning organizations.
     */
    public Collection getRoles () throws ModelCommunicationException, ModelIntegrityException
    {
        String thisMethod = "getRoles()";

        Collection roleList;

        // Get roles using the pre-constructed relationship definition.
        Object[] tokens = {ROLE, getDistinguishedName ().toString ()};
        try
        {
            Relationship rel = getRelationship (ROLE);
            roleList = rel.evaluate ();
        }
        catch (ObjectNotFoundException mex)
        {
            // Both failures surface as the same integrity error, with the relationship name and
            // this person's DN as tokens; only a missing object goes to the system log, the other
            // is traced at debug level.
            SystemLog.getInstance ().logError (this, thisMethod, mex.getMessageId ());
            throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                    tokens, null);
        }
        catch (InstantiationException ex)
        {
            trace.exception (Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                    tokens, null);
        }
        return roleList;
    }

    public void setRoles (Collection roles) throws ModelCommunicationException,
            ObjectNotFoundException
    {
        Person person = (Person) getDirectoryObject ();

        // Every element must be a RoleEntity; the cast throws for any other type.
        Iterator it = roles.iterator ();
        Collection dns = new Vector (roles.size ());
        while (it.hasNext ())
        {
            RoleEntity role = (RoleEntity) it.next ();
            dns.add (role.getDistinguishedName ());
        }
        // The collected DNs are passed on, and update() then stores the changed directory
        // object, as in each mutator here.
        person.setRoles (dns);
        update ();
    }

    public void addRole (RoleEntity role) throws ModelCommunicationException,
            ObjectNotFoundException
    {
        Person person = (Person) getDirectoryObject ();
        // Roles are recorded on the person by DN, so the same DN is what removeRole and
        // isMemberOfRole match against.
        person.addRole (role.getDistinguishedName ());
        update ();
    }

    public void removeRole (RoleEntity role) throws ModelCommunicationException,
            ObjectNotFoundException
    {
        Person person = (Person) getDirectoryObject ();
        person.removeRole (role.getDistinguishedName ());
        update ();
    }

    public boolean isMemberOfRole (RoleEntity role)
    {
        Person person = (Person) getDirectoryObject ();
        Collection c = person.getRoles ();
        // Membership is checked against the roles held on the in-memory directory object by DN
        // equality, with no directory search.
        return c.contains (role.getDistinguishedName ());
    }

    /**
     * Returns the first supervisor of this Person found through the
     * supervisor relationship.
     * 
     * @return the supervisor, or null if there is none
     * @throws ModelCommunicationException
     * @throws ModelIntegrityException
     */
    public PersonEntity getSupervisor () throws ModelCommunicationException,
            ModelIntegrityException
    {
        String thisMethod = "getSupervisor()";

        PersonEntity supervisor = null;
        Object[] tokens = {SUPERVISOR, getDistinguishedName ().toString ()};

        // Get the supervisor using the pre-constructed relationship definition.
        try
        {
            Relationship rel = getRelationship (SUPERVISOR);

            Collection col = rel.evaluate ();
            // Only the first supervisor the relationship returns is used; if it returns none the
            // loop never runs and null is returned.
            for (Iterator it = col.iterator (); it.hasNext ();)
            {
                supervisor = (PersonEntity) it.next ();
                break;
            }
        }
        catch (ObjectNotFoundException mex)
        {
            SystemLog.getInstance ().logError (this, thisMethod, mex.getMessageId ());
            throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                    tokens, null);
        }
        catch (InstantiationException ex)
        {
            trace.exception (Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                    tokens, null);
        }
        return supervisor;
    }

    /**
     * Returns the Immediate Manager of this Person.
     * 
     * @return the immediate supervisor, or null if none is set
     * @throws ModelCommunicationException
     * @throws ModelIntegrityException
     */
    public PersonEntity getImmediateSupervisor () throws ModelCommunicationException,
            ModelIntegrityException
    {
        String thisMethod = "getImmediateSupervisor()";

        PersonEntity supervisor = null;
        Object[] tokens = {SUPERVISOR, getDistinguishedName ().toString ()};

        Person person = (Person) getDirectoryObject ();
        DistinguishedName supervisorDN = person.getImmediateSupervisor ();

        // With no supervisor DN on the directory object, no lookup is done and null is returned
        // instead of an exception.
        if (supervisorDN != null)
        {
            try
            {
                // A DN that no longer resolves to an entry is reported as a broken supervisor
                // relationship, not as a missing object.
                supervisor = new PersonSearch ().lookup (supervisorDN);
            }
            catch (ObjectNotFoundException mex)
            {
                SystemLog.getInstance ().logError (this, thisMethod, mex.getMessageId ());
                throw new ModelIntegrityException (
                        "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
            }
        }
        return supervisor;
    }

    /**
     * The person's supervisor.
     * 
     * @param supervisor
     *            the new immediate supervisor.
     */
    public void setImmediateSupervisor (PersonEntity supervisor)
            throws ModelCommunicationException, ObjectNotFoundException
    {
        Person person = (Person) getDirectoryObject ();
        // The supervisor is stored by DN only; a null supervisor fails here before update() runs.
        person.setImmediateSupervisor (supervisor.getDistinguishedName ());
        update ();
    }

    /**
     * Moves a person to the given container.
     * 
     * @param container
     *            the target container.
     */
    public void move (OrganizationalContainerEntity container)
            throws ModelCommunicationException, ObjectNotFoundException
    {
        String dn = container.getDistinguishedName ().getAsString ();
        // The container's DN string becomes the person's erparent value, which is what places the
        // person in the new container.
        AttributeValue av = new AttributeValue ("erparent", dn);
        Person person = (Person) getDirectoryObject ();

        person.setAttribute (av);
        update ();
    }

    /**
     * Returns all of the Accounts owned by this Person.
     * 
     * @return Collection of AccountEntities
     * @throws ModelCommunicationException
     *             if an error occurs communicating with LDAP.
     * @throws ObjectNotFoundException
     *             if the object could not be found.
     */

    public Collection getAccounts () throws ModelCommunicationException, ObjectNotFoundException
    {
        AccountSearch accountSearch = new AccountSearch ();
        // Accounts are matched by this directory object's DN as their owner.
        DistinguishedName thisDN = this.getDirectoryObject ().getDistinguishedName ();
        Collection accounts = accountSearch.searchByOwner (thisDN);
        return accounts;
    }

    /**
     * Evaluates this object against the passed filter.
     * 
     * @param filter
     *            the LDAP filter to be applied.
     * @return true if this object matches the filter
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    public boolean isComparableTo (String filter) throws ModelCommunicationException,
            ObjectNotFoundException
    {
        boolean isComparable = false;

        LdapDao ldapDao = null;
        String thisMethod = "isComparableTo(String)";

        DistinguishedName searchBase = this.getDistinguishedName ();
        try
        {
            ldapDao = new LdapDao ();

            Collection ldapCol = null;

            // set up search controls
            SearchControls cons = SearchControlFactory.create (SearchControls.OBJECT_SCOPE);
            // Only the match count matters, so a single attribute is requested to keep each result
            // small.
            cons.setReturningAttributes (new String[] {"objectclass"});

            // Object scope tests only this entry against the filter, never its children, so at
            // most one entry can come back.
            ldapCol = ldapDao.search (searchBase.toString (), filter, cons);

            // Any result means this entry satisfied the filter; an empty result leaves the answer
            // false.
            if (ldapCol.size () > 0)
                isComparable = true;
        }
        catch (NameNotFoundException nef)
        {
            // NameNotFoundException is a NamingException, so this catch must stay ahead of the
            // general one or it would never be reached.
            trace.exception (Level.DEBUG_MIN, this, thisMethod, nef);
            Object[] tokens = new Object[] {searchBase.toString (), nef.getExplanation (),
                    nef.getRootCause ()};
            throw new ObjectNotFoundException ("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        }
        catch (LDAPServerException se)
        {
            trace.exception (Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters (se
                    .getRootException ());
            throw new ModelCommunicationException (sep.getMessageId (), sep.getTokens ());
        }
        catch (NamingException ne)
        {
            trace.exception (Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters (ne);
            throw new ObjectNotFoundException (sep.getMessageId (), sep.getTokens ());
        }
        finally
        {
            // A failure while closing is only traced, so it neither hides the result nor replaces
            // an exception already thrown from the try block.
            try
            {
                if (ldapDao != null)
                    ldapDao.close ();
            }
            catch (Exception fex)
            {
                trace.exception (Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }

        return isComparable;
    }
    
    /**
     * Returns the organization in which this person is placed.
     * 
     * @return OrganizationEntity representing the organization
     */
    public OrganizationEntity getOrganization () throws ModelCommunicationException,
            ModelIntegrityException
    {
        String thisMethod = "getOrganization()";

        Object[] tokens = {ORGANIZATION, getDistinguishedName ().toString ()};

        // get organization using the pre-constructed relationship definition.
        try
        {
            Relationship rel = getRelationship (ORGANIZATION);
            Collection col = rel.evaluate ();

            Iterator it = col.iterator ();
            // A person is expected to have an organization, so an empty result is an integrity
            // error; if there are several, the first one is returned.
            if (it.hasNext ())
            {
                return (OrganizationEntity) it.next ();
            }
            else
                throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                        tokens, null);
        }
        catch (ObjectNotFoundException mex)
        {
            SystemLog.getInstance ().logError (this, thisMethod, mex.getMessageId ());
            throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                    tokens, null);
        }
        catch (InstantiationException ex)
        {
            trace.exception (Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException ("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND",
                    tokens, null);
        }
    }

}
