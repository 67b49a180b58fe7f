/*
 * Handles reconciliation events aimed at person entries for one service. lookup searches the
 * service's tenant subtree by an LDAP-style filter, requires exactly one match, and rewrites the
 * person's role and supervisor references from DNs to display names before returning it.
 * processAddRequest builds an escaped DN from name components, evaluates the service's placement
 * rule to pick a container, and passes the entry to PersonRequestHandler. processDeleteRequest and
 * processModifyRequest find the person in the service's organization by filter and pass it to the
 * same handler. The three process methods turn exceptions into a RequestStatus instead of
 * throwing, while lookup throws, and every handler call receives a workflow flag read from the
 * service.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.PersonRequestHandler;
import com.ibm.itim.remoteservices.exception.InvalidDNAttributeValueException;
import com.ibm.itim.remoteservices.exception.MultiplePersonsFoundException;
import com.ibm.itim.remoteservices.exception.PersonAlreadyExistsException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class to process events aimed at Person objects.
 */
class PersonEventProcessor implements EventProcessor
{
    // Message keys:
    private static final String PERSON_NOT_FOUND =
		"com.ibm.itim.remoteservices.ejb.reconciliation.PersonEventProcessor.PERSON_NOT_FOUND"; //$NON-NLS-1$

    /**
     * Name of the service attribute whose boolean value decides whether PersonRequestHandler runs
     * person add, delete and modify through workflow; useWorkflowForPeople treats a missing
     * attribute as false.
     */
    private static final String CREATE_PERSONS_USING_WORKFLOW = "erUseWorkflow";  //$NON-NLS-1$

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PersonEventProcessor.class);

    private static final String CLASS_NAME = PersonEventProcessor.class.getName();

    /**
     * Characters with special meaning in a DN string. COMMA and PLUS are also used as separators
     * when getDistinguishedName joins name components and multi-valued RDN parts.
     */
    private static final String COMMA = ",";
    private static final String PLUS = "+";
    private static final String EQUALS = "=";
    private static final String LESS_THAN = "<";
    private static final String GREATER_THAN = ">";
    private static final String POUND = "#";
    private static final String SEMICOLON = ";";

    /**
     * Backslash, placed before each character that escapeAttributeValue escapes. It is escaped
     * itself so that a literal backslash in a value is not read as an escape.
     */
    private static final char ESCAPE_CHAR = '\\';
    private static final char QUOTE_CHAR = '\"';


    /**
     * Holds one-character strings, not chars, so isSpecialChar must convert each char with
     * String.valueOf before the contains test. The set is filled once in the static block and only
     * read after that.
     */
    private static Set specialChar = new HashSet();

    /**
     * Loads the seven DN special characters (comma, equals, plus, less-than, greater-than, pound,
     * semicolon); backslash and double quote are checked separately in escapeAttributeValue.
     */
    static
    {
        specialChar.add(COMMA);
        specialChar.add(EQUALS);
        specialChar.add(PLUS);
        specialChar.add(LESS_THAN);
        specialChar.add(GREATER_THAN);
        specialChar.add(POUND);
        specialChar.add(SEMICOLON);
    }

    public PersonEventProcessor()
    {
    }

    /**
     * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#lookup(com.ibm.itim.dataservices.model.domain.Service, java.lang.String)
     */
    public DirectoryObject lookup(Service service, String filter) throws RemoteServicesException,
    ObjectNotFoundException
    {
        // Calls service.getName() in the trace text, so a null service fails here with a
        // NullPointerException before any search runs.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup", "service: " + service.getName() //$NON-NLS-1$ //$NON-NLS-2$
                + ", filter: " + filter); //$NON-NLS-1$

        Person person = null;
        SearchResults people = null;
        try
        {
            PersonSearch search = new PersonSearch();
            // Searches the whole subtree under the service's tenant, not only the service's
            // organization; the delete and modify paths search by organization instead.
            CompoundDN searchContext = new CompoundDN(service.getTenantDN());
            SearchParameters params = new SearchParameters();
            params.setScope(SearchParameters.SUBTREE_SCOPE);
            // A limit of 2 is enough to tell one match from several without fetching every
            // duplicate. A second result is the signal for the multiple-persons error below.
            params.setSizeLimit(2); // limit search to discover duplicate person entries

            // Search the tenant subtree using the filter.
            people = search.searchByFilter(searchContext, filter, params);
            SearchResultsIterator it = people.iterator();
            if (it.hasNext())
            {
                PersonEntity personEntity = (PersonEntity)it.next();

                // A second result means the filter is ambiguous, so the method fails rather than
                // picking one entry. The finally block still closes the result set on this path.
                if (it.hasNext())
                {
                    // Error case. Multiple persons matching the filter criteria
                    traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "lookup", "Multiple matches returned for service: " + service.getName() + ", filter: " + filter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 

                    throw new MultiplePersonsFoundException(
                                                    "com.ibm.itim.remoteservices.exception.MultiplePersonsFoundException.MULTIPLE_PERSONS_FOUND_ERROR", //$NON-NLS-1$
                                                    new Object[] {service.getName(), filter});
                }
                // Only reached with exactly one match. The reverse mapping changes this in-memory
                // Person's role and supervisor attributes, so the caller receives names instead of
                // DNs.
                person = (Person)personEntity.getDirectoryObject();

                // Reverse map the supervisor and the role attributes.
                reverseMapRolesAndSupervisor(person);
            }
            // else - no match, leave "person" null to throw exception below
        }
        catch (ModelCommunicationException e)
        {
            // Both search failures are wrapped in RemoteServicesException with the original
            // message and cause. This keeps lookup's declared exceptions to
            // RemoteServicesException and ObjectNotFoundException.
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "lookup", e.getMessage()); //$NON-NLS-1$
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (PartialResultsException e)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "lookup", e.getMessage()); //$NON-NLS-1$
            throw new RemoteServicesException(e.getMessage(), e);
        }
        finally
        {
            // people stays null if searchByFilter threw, so the close is guarded. On every other
            // path the results are closed, whether a person was found or not.
            if (people != null)
            {
                people.close();
            }
        }

        // Not-found is reported after the finally block, so the result set is already closed. The
        // PERSON_NOT_FOUND key carries the service name and filter as message arguments.
        if (person == null)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "lookup", "No matches returned for service: " + service.getName() + ", filter: " + filter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw new ObjectNotFoundException(PERSON_NOT_FOUND, new Object[] {
                service.getName(), filter});
        }
        return person;
    }


    /**
     * Maps the role and supervisor attributes from DN to name.
     * 
     * @param person the person to reverse map.
     */
    private void reverseMapRolesAndSupervisor(Person person)
    {
        // Each role value is a DistinguishedName. It is looked up and replaced by the role's name,
        // so three role DNs of which one no longer exists give a list of two names.
        Collection roles = person.getRoles();
        // An empty role collection leaves the attribute untouched. A non-empty one is always
        // replaced, even by an empty list if every lookup fails.
        if (roles.size() != 0)
        {
            Collection roleNames = new Vector();
            Iterator rolesIt = roles.iterator();
            while (rolesIt.hasNext())
            {
                DistinguishedName roleDN = null;
                try
                {
                    roleDN = (DistinguishedName)rolesIt.next();
                    RoleEntity roleEntity = new RoleSearch().lookup(roleDN);
                    DirectoryObject roleDO = roleEntity.getDirectoryObject();
                    String roleName = roleDO.getName();
                    roleNames.add(roleName);
                }
                catch (ObjectNotFoundException e)
                {
                    // A role that cannot be found or read is logged and left out of the list. The
                    // loop goes on with the remaining roles, so one bad DN does not fail the whole
                    // mapping.
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "reverseMapRolesAndSupervisor", //$NON-NLS-1$
                            "Error looking up Role DN \"" + roleDN.getAsString() + "\" -- name removed from list: " //$NON-NLS-1$ //$NON-NLS-2$
                            + e.getMessage());
                }
                catch (ModelCommunicationException e)
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "reverseMapRolesAndSupervisor", //$NON-NLS-1$
                            "find for static role name DN \"" //$NON-NLS-1$
                            + roleDN.getAsString()
                            + "\" failed -- name removed from list: " //$NON-NLS-1$
                            + e.getMessage());
                }
            }
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "reverseMapRolesAndSupervisor", //$NON-NLS-1$
                    "Mapped Roles attribute: " + roleNames); //$NON-NLS-1$
            // Overwrites the whole role attribute with the collected names. Because of this, DNs
            // that failed to resolve vanish from the returned person.
            person.setAttribute(new AttributeValue(Person.PERSON_ATTR_ROLE, roleNames));
        }

        // The supervisor is handled separately from roles and only when set. Its DN is replaced by
        // the supervisor's name, or the attribute is removed if the lookup fails.
        DistinguishedName supervisorDN = person.getImmediateSupervisor();
        if (null != supervisorDN)
        {
            try
            {
                PersonEntity superEntity = new PersonSearch().lookup(supervisorDN);
                DirectoryObject superDO = superEntity.getDirectoryObject();
                String supervisorName = superDO.getName();
                person.setAttribute(new AttributeValue(Person.PERSON_ATTR_SUPERVISOR,
                        supervisorName));
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "reverseMapRolesAndSupervisor", //$NON-NLS-1$
                        "Mapped Supervisor attribute: " + supervisorName); //$NON-NLS-1$
            }
            catch (ObjectNotFoundException e)
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "reverseMapRolesAndSupervisor", //$NON-NLS-1$
                        "specified supervisor DN \"" + supervisorDN.getAsString() //$NON-NLS-1$
                        + "\" is not a valid person DN: " + e.getMessage()); //$NON-NLS-1$
                // An invalid supervisor DN is dropped rather than left as a raw DN, so the
                // attribute holds either a resolved name or nothing.
                person.removeAttribute(Person.PERSON_ATTR_SUPERVISOR);
            }
            catch (ModelCommunicationException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                            "reverseMapRolesAndSupervisor", e, //$NON-NLS-1$
                            "find for supervisor name DN \"" + supervisorDN.getAsString() + "\" failed"); //$NON-NLS-1$ //$NON-NLS-2$
                // A communication failure is treated like a missing supervisor: it is logged with
                // the exception and the attribute is removed. The lookup as a whole still
                // succeeds.
                person.removeAttribute(Person.PERSON_ATTR_SUPERVISOR);
            }
        }
    }


    /**
     * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#processAddRequest(com.ibm.itim.dataservices.model.domain.Service,
     *      java.util.List, java.util.Collection, com.ibm.itim.common.AttributeValues)
     */
    public RequestStatus processAddRequest(Service service, List nameComponents,
            Collection objectClasses, AttributeValues attributes)
    {
        // The method declares no exceptions, so each checked or runtime failure below is logged
        // and turned into the returned status.
        RequestStatus status = null;
        String dn = null;

        try
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddRequest", "nameComponents: " + nameComponents + ", objectClasses " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                + objectClasses + ", attributes: " + attributes); //$NON-NLS-1$

            // Re-reads the service entry by its DN to reach the organization that owns it. A
            // missing service surfaces as ObjectNotFoundException before dn is set, so that log
            // line then shows null.
            ServiceEntity svc = new ServiceSearch().lookup(service.getDistinguishedName());
            OrganizationalContainerEntity org = svc.getOrganization();

            // Escapes each value, so a component {cn: "Smith, John"} followed by {ou: "Sales"}
            // gives "cn=Smith\, John,ou=Sales".
            dn = getDistinguishedName(nameComponents);

            DistinguishedName tenantDN = service.getTenantDN();


            // Bundles the built DN, object classes and attributes in the form that both the
            // placement rule and PersonRequestHandler.addPerson take.
            SearchResult sr = new SearchResult(dn, objectClasses, attributes);

            // A null result means no rule, a blank rule result, or no unique container. addPerson
            // then receives a null business unit alongside the organization.
            OrganizationalContainerEntity bu = evaluatePlacementRule(svc, sr); // may return null

			new PersonRequestHandler(useWorkflowForPeople(service), null).addPerson(sr, org, bu, tenantDN);

            status = new RequestStatus(RequestStatus.SUCCESSFUL);
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processAddRequest", "Person not found: " + dn); //$NON-NLS-1$ //$NON-NLS-2$
            // ObjectNotFoundException maps to NAME_NOT_FOUND_ERROR and an existing person to
            // NAME_ALREADY_BOUND_ERROR, so the caller can tell the two failures apart.
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.NAME_NOT_FOUND_ERROR, e.getMessage());
        }

        catch (PersonAlreadyExistsException e)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processAddRequest", "Person already exists: " + dn); //$NON-NLS-1$ //$NON-NLS-2$
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.NAME_ALREADY_BOUND_ERROR, e.getMessage());
        }
        catch (InvalidDNAttributeValueException e)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", //$NON-NLS-1$
                    "Invalid value specified for an attribute with DN syntax, of person : " + dn); //$NON-NLS-1$
            // Uses NAME_INVALID_ERROR both as the status and as the error code, unlike the other
            // branches, which pass UNSUCCESSFUL as the status.
            status = new RequestStatus(RequestStatus.NAME_INVALID_ERROR, RequestStatus.NAME_INVALID_ERROR,
                                    e.getMessage());
        }
        catch (RemoteServicesException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, RequestStatus.COMMUNICATION_ERROR, e.getMessage());
        }
        catch (ModelIntegrityException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }
        catch (RuntimeException e)
        {
            // The final catch also covers failures such as a non-String name component value,
            // which makes getDistinguishedName's cast throw ClassCastException.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
        }

        return status;
    }

    /**
     * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#processDeleteRequest(com.ibm.itim.dataservices.model.domain.Service,
     *      java.lang.String)
     */
    public RequestStatus processDeleteRequest(Service service, String filter)
    {
        RequestStatus status = null;

        try
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processDeleteRequest", //$NON-NLS-1$
                    "filter: " + filter); //$NON-NLS-1$

            // Like add, the service entry is looked up again to obtain its organization; the
            // person search below is limited to that organization.
            ServiceEntity svc = new ServiceSearch().lookup(service.getDistinguishedName());
            OrganizationEntity org = svc.getOrganization();

            DistinguishedName tenantDN = service.getTenantDN();

            // A null result is handled as not found. An ambiguous filter is reported through
            // MultiplePersonsFoundException, caught below as PROCESSING_ERROR.
            PersonEntity person = PersonRequestHandler.findPersonByFilter(filter, org);

            if (person != null)
            {
				new PersonRequestHandler(useWorkflowForPeople(service), null).removePerson(person, tenantDN);
                status = new RequestStatus(RequestStatus.SUCCESSFUL);
            }
            else
            {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processDeleteRequest", //$NON-NLS-1$
                        "No person found in org matching filter"); //$NON-NLS-1$
                // The message passed here is the PERSON_NOT_FOUND key itself, with no arguments,
                // whereas the ObjectNotFoundException branch passes the exception's message.
                status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                        RequestStatus.NAME_NOT_FOUND_ERROR, PERSON_NOT_FOUND);
            }
        }
        catch (MultiplePersonsFoundException e)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processDeleteRequest", //$NON-NLS-1$
                    "Multiple Persons found matching filter: " + filter); //$NON-NLS-1$
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (ObjectNotFoundException e)
        {
            // Only not-found failures get NAME_NOT_FOUND_ERROR; every other caught failure in this
            // method maps to PROCESSING_ERROR.
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processDeleteRequest", //$NON-NLS-1$
                    "Person not found matching filter: " + filter); //$NON-NLS-1$
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
										RequestStatus.NAME_NOT_FOUND_ERROR, e.getMessage());
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (ModelIntegrityException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch(RemoteServicesException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (RuntimeException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }

        return status;
    }

    /**
     * @see com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor#processModifyRequest(com.ibm.itim.dataservices.model.domain.Service,
     *      java.lang.String, com.ibm.itim.common.AttributeChanges)
     */
    public RequestStatus processModifyRequest(Service service, String filter,
            AttributeChanges changes)
    {
        RequestStatus status = null;

        try
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processModifyRequest", //$NON-NLS-1$
                    "filter: " + filter); //$NON-NLS-1$

            // Follows the same order as delete: resolve the service, get its organization, then
            // find the single person matching the filter in that organization.
            ServiceSearch serviceSearch = new ServiceSearch();

            ServiceEntity svc = serviceSearch.lookup(service.getDistinguishedName());
            OrganizationEntity org = svc.getOrganization();

            DistinguishedName tenantDN = service.getTenantDN();
            PersonEntity person = PersonRequestHandler.findPersonByFilter(filter, org);
            if (person != null)
            {
                // Takes the person's current DN as a string before modifyPerson runs, and passes
                // it in with the changes.
                String personDN = person.getDistinguishedName().getAsString();
                // The placement rule text is passed through unevaluated together with the service
                // entity, unlike add, which evaluates it here first.
                String placementRule = PersonRequestHandler.getPlacementRule(svc);
                new PersonRequestHandler(useWorkflowForPeople(service), null).modifyPerson(person, changes,
                                        org, tenantDN, placementRule, svc, personDN);
                status = new RequestStatus(RequestStatus.SUCCESSFUL);
            }
            else
            {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processModifyRequest", //$NON-NLS-1$
                        "No person found in org matching filter: " + filter); //$NON-NLS-1$
                // A null person gives NAME_NOT_FOUND_ERROR with the PERSON_NOT_FOUND key as
                // message text, the same as in processDeleteRequest.
                status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                        RequestStatus.NAME_NOT_FOUND_ERROR,
                                        PERSON_NOT_FOUND);
            }
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processModifyRequest", //$NON-NLS-1$
                    "Person not found matching filter: " + filter); //$NON-NLS-1$
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.NAME_NOT_FOUND_ERROR, e.getMessage());
        }
        catch (MultiplePersonsFoundException e)
        {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "processModifyRequest", //$NON-NLS-1$
                    "Multiple Persons found matching filter: " + filter); //$NON-NLS-1$
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (ModelIntegrityException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (InvalidDNAttributeValueException e)
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", //$NON-NLS-1$
                    "Invalid value specified for an attribute with DN syntax, of person matching filter : " //$NON-NLS-1$
                            + filter);
            // As in add, a bad DN-syntax attribute value uses NAME_INVALID_ERROR as both status
            // and error code.
            status = new RequestStatus(RequestStatus.NAME_INVALID_ERROR,
                                    RequestStatus.NAME_INVALID_ERROR,
                                    e.getMessage());
        }
        catch (RemoteServicesException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }
        catch (RuntimeException e)
        {
            // Writes two entries, a text line that includes the filter and then the exception with
            // its stack, so the failing filter appears in the trace.
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", //$NON-NLS-1$
                    "Exception, filter: " + filter + ", message: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyRequest", e, e.getMessage()); //$NON-NLS-1$ 
            status = new RequestStatus(RequestStatus.UNSUCCESSFUL,
                                    RequestStatus.PROCESSING_ERROR, e.getMessage());
        }

        return status;
    }

    private boolean useWorkflowForPeople(Service service)
    {
        // Reads the service's own attribute each time it is called, so a change to the service's
        // setting applies to the next request processed.
        AttributeValue createAttr = service.getAttribute(CREATE_PERSONS_USING_WORKFLOW);
        return (createAttr != null ? createAttr.getBoolean() : false);
    }
    
    /**
     * 
     * Builds a distinguished name from a list of name components.
     * @param nameComponents list of {@link AttributeValues} representing the components of a distinguished name.
     * @return an escaped distinguished name.
     * 
     */
    private String getDistinguishedName(List nameComponents) {
    	// Joins name components with commas and the values inside one component with plus signs.
    	// For example {cn: "a", uid: "b"} then {ou: "x"} gives "cn=a+uid=b,ou=x". An empty list
    	// gives an empty string.
    	StringBuffer sb = new StringBuffer();

    	Iterator it = nameComponents.iterator();
    	boolean firstAttribute = true;

    	while (it.hasNext()) {
    		if (firstAttribute) {
    			firstAttribute = false;
    		} else {
    			sb.append(COMMA);
    		}

    		AttributeValues attributes =(AttributeValues) it.next();
    		AttributeValueIterator attributeIterator = attributes.iterator();
    		// Reset for each name component, so a plus sign is only placed between values of the
    		// same component, never across a comma.
    		boolean firstValue = true;

    		while ( attributeIterator.hasNext() ) {
    			AttributeValue attribute = attributeIterator.next();

    			Collection values = attribute.getValues();
    			Iterator valueIt = values.iterator();

    			while (valueIt.hasNext()) {
    				if (firstValue) {
    					firstValue = false;
    				} else {
    					sb.append(PLUS);
    				}

    				// Each value must be a String or the cast throws. Only the value is escaped;
    				// the attribute name is appended as it is.
    				sb.append(attribute.getName()+EQUALS+escapeAttributeValue((String) valueIt.next()));
    			}		
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Escapes special characters in an untyped attribute value string
     * @param value the unescaped attribute value
     * @return the escaped attribute value
     */
    private String escapeAttributeValue(String value)
    {
        // Places a backslash before each DN special character, backslash and double quote wherever
        // it appears. For example a+b#c gives a\+b\#c and a"b gives a\"b. All other characters,
        // spaces included, are copied unchanged.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i=0; i<value.length(); i++)
        {
            char c = value.charAt(i);
            // Uses non-short-circuit OR, so all three checks run for every character; the result
            // is the same as with ||.
            if (isSpecialChar(c) | (c== ESCAPE_CHAR) | (c == QUOTE_CHAR)     )
            {
                sb.append(ESCAPE_CHAR);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private OrganizationalContainerEntity evaluatePlacementRule(ServiceEntity svc,
                                                                    SearchResult searchResult) throws RemoteServicesException ,ModelCommunicationException, ModelIntegrityException
    {
        // Evaluate placement rule
        String placementRule = PersonRequestHandler.getPlacementRule(svc);
        OrganizationalContainerEntity bu = null;

        // A null or blank rule skips evaluation and returns null. The person is then added with no
        // business unit chosen here.
        if ((placementRule != null) && (placementRule.trim().length() > 0))
        {
            // The rule yields a pseudo-DN string computed from the new entry's DN and attributes.
            // A blank result is treated the same as no rule.
            String pseudoDN = PersonPlacementRules.gInstance().getPlacementBU(
                                                searchResult.getDN(), searchResult.getAttributeValues(), svc, placementRule);

            if (pseudoDN != null && pseudoDN.trim().length() > 0)
            {
                Service service = (Service)svc.getDirectoryObject();
                // Resolves the pseudo-DN to a container within the service's tenant and
                // organization. A null return, logged below, leads to the entry going to the
                // organization root.
                bu = new PersonRequestHandler().getContainer(pseudoDN, service.getTenantDN(),
                                    svc.getOrganization());

                if (bu == null)
                {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "evaluatePlacementRule", //$NON-NLS-1$
                            "no unique match in org for Placement Rule filter \"" + pseudoDN //$NON-NLS-1$
                                                                + "\", placing Entry \"" //$NON-NLS-1$
                                                                + searchResult.getDN()
                                                                + "\" in org \"" //$NON-NLS-1$
                                                                + svc.getOrganization().getDirectoryObject().getName() + "\" root"); //$NON-NLS-1$
                }

            }
        }

        // Null in every case where no container was found, which processAddRequest passes on to
        // addPerson.
        return bu;
    }

    private boolean isSpecialChar(char c)
    {
        // Wraps the char in a one-character String to match the form stored in specialChar.
        return specialChar.contains(String.valueOf(c));
    }

} // class PersonEventProcessor
