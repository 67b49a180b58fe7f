/*
 * Static helpers that turn workflow and directory objects (DNs, requesters, provisioning requests,
 * accounts, account entities, services and collections) into display names, DNs, services or
 * accounts for workflow forms and messages. Directory lookups go through ModelObjectHelper or
 * DynamicRoleSearch. Many lookup failures are caught, traced at DEBUG_MIN and replaced by a
 * fallback such as an empty string, null or the DN's string form. The subject and requestee
 * methods dispatch on the argument's runtime type, unwrap a collection only when it holds exactly
 * one element, and hand any other type to DirectoryObjectNameResolution. The only shared state is
 * the class name and trace logger.
 */
package com.ibm.itim.workflow.util;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.xml.ProcessDataXML;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflowextensions.ProvisioningRequest;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

public class NameResolution {
    /**
     * Passed as the source class name to every trace call below, so log entries from all methods
     * carry the same origin.
     */
    private static final String CLASS_NAME = NameResolution.class.getName();
    private static final PDLogger TRC = JLogUtil.getTraceLogger(NameResolution.class);

    /**
     * 
     * Returns the name of a service represented by DN.
     * 
     * @param dn
     *            DistinguishedName of a service
     * @return service name
     */
    public static final String getServiceName(DistinguishedName dn) {
        // Stays empty when the lookup fails, because the catch below takes any Exception,
        // including a ClassCastException from the cast or a lookup error, and returns this
        // default.
        String serviceName = "";
        try {
            // The cast assumes the DN names a service; a DN of another object type fails here and
            // falls into the catch.
            Service service = (Service) ModelObjectHelper.getService(dn).getDirectoryObject();
            serviceName = service.getName();
        } catch (Exception e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceName", e,
                    "Failed to retrieve service name for " + dn + "-- " + e.getMessage());
        }
        return serviceName;
    }

    /**
     * 
     * Returns the name of an account represented by DN.
     * 
     * @param dn
     *            DistinguishedName of an account
     * @return account name
     */
    public static final String getAccountName(DistinguishedName dn) {
        String accountName = "";
        try {
            Account account = (Account) ModelObjectHelper.getAccount(dn).getDirectoryObject();
            // The account's user ID is used as its name, not a display name from its owner.
            accountName = account.getUserId();
        } catch (Exception e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccountName", e,
                    "Failed to retrieve account name for " + dn + "-- " + e.getMessage());
        }
        return accountName;
    }

    /**
     * 
     * Returns the name of a requester that initialized the workflow request.
     * 
     * @param requester
     *            business object representation of a workflow requester
     * @return requester name
     */
    public static final String getRequesterName(WorkflowRequester requester) {

        // The one-letter type code picks how the name is derived; only the branches below are
        // known, and any other code falls to the DN string.
        String type = requester.getType();
        String id = requester.getId();

        DistinguishedName requesterID = requester.getRequesterID();
        String requesterName = null;
        try {
            // For "S" the requester id is returned as is, with no directory lookup.
            if ("S".equalsIgnoreCase(type)) {
                requesterName = id;
            } else if ("T".equalsIgnoreCase(type)) {
                requesterName = "Tenant Administrator";
            } else if ("U".equalsIgnoreCase(type)) {
                // For "U" the result is the name of the system user's owner, which takes two
                // directory reads, not the name of the system user entry.
                requesterName = ModelObjectHelper.getSystemUser(requesterID).getOwner().getDirectoryObject()
                        .getName();
            } else if ("P".equalsIgnoreCase(type)) {
                // For "P" the DN is resolved as a tenant; note that getParticipantName reads the
                // same letter as a person.
                requesterName = ModelObjectHelper.getTenant(requesterID).getDirectoryObject().getName();
            } else {
                // Unknown type codes need no lookup: the raw DN string, or null when there is no
                // DN.
                requesterName = (requesterID == null) ? null : requesterID.getAsString();
            }
            return requesterName;
        } catch (ModelIntegrityException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesterName", e,
                    "Failed to retrieve requester name for " + requesterID + "-- " + e.getMessage());
        } catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesterName", e,
                    "Failed to retrieve requester name for " + requesterID + "-- " + e.getMessage());
        } catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesterName", e,
                    "Failed to retrieve requester name for " + requesterID + "-- " + e.getMessage());
        }
        // Reached only after one of the three checked model exceptions; other runtime exceptions
        // are not caught and reach the caller.
        return (requesterID == null) ? null : requesterID.getAsString();
    }

    /**
     * 
     * Returns XML representation of an object to be used in forms if data context is not available
     * 
     * @param obj
     *            object to be converted
     * @return XML string representation of the object
     */
    public static final String getDisplayData(Object obj) {

        // Serialisation is left entirely to ProcessDataXML; no null check or fallback is applied
        // here.
        String renderedString = ProcessDataXML.toXML(obj);
        return renderedString;
    }

    /**
     * Resolves the DN of a participant to a corresponding name.
     */
    public static final String getParticipantName(String type, DistinguishedName DN) {
        String participantName = null;
        try {
            // Participant codes differ from requester codes: here "P" is a person and "R" a role,
            // and "U" yields the system user's own name rather than its owner's.
            if ("P".equalsIgnoreCase(type)) {
                participantName = ModelObjectHelper.getPerson(DN).getDirectoryObject().getName();
            } else if ("R".equalsIgnoreCase(type)) {
                participantName = ModelObjectHelper.getRole(DN).getDirectoryObject().getName();
            } else if ("U".equalsIgnoreCase(type)) {
                participantName = ModelObjectHelper.getSystemUser(DN).getDirectoryObject().getName();
            } else {
                // Any other type code returns the DN string without lookup, or null for a null DN.
                participantName = (DN == null) ? null : DN.getAsString();
            }
            return participantName;
        } catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getParticipantName", e,
                    "Failed to resolve participant name:" + DN + "(" + e.getMessage() + ")");
        } catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getParticipantName", e,
                    "Failed to resolve participant name:" + DN + "(" + e.getMessage() + ")");
        }
        // Fallback after a failed lookup, same as the unknown-type branch; ModelIntegrityException
        // is not caught in this method.
        return (DN == null) ? null : DN.getAsString();
    }

    /**
     * Resolves the DN of a person to a corresponding name.
     */
    public static final String getPersonName(DistinguishedName DN) {

        // A null DN yields an empty string here, whereas getParticipantName and getRequesterName
        // return null in that case.
        if (DN == null)
            return "";

        try {
            String name;
            name = ModelObjectHelper.getPerson(DN).getDirectoryObject().getName();
            return name;
        } catch (ModelCommunicationException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e,
                    "Failed to retrieve person name for " + DN.getAsString());
        } catch (ObjectNotFoundException e) {
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonName", e,
                    "Failed to retrieve person name for " + DN.getAsString());
        }
        // After a failed read the DN string itself is shown, so callers always get a non-null
        // value for a non-null DN.
        return DN.getAsString();
    }

    /**
     * Resolves the DN of a dynamic role to a corresponding name.
     * 
     */
    public static final String getDynamicRoleName(DistinguishedName DN) {

        if (DN == null)
            return "";

        try {
            String name;
            // A new search object is built on every call; nothing is cached between calls.
            DynamicRoleSearch rSearch = new DynamicRoleSearch();
            name = rSearch.lookup(DN).getDirectoryObject().getName();
            return name;
        } catch (Exception e) {
            // Every exception, including a missing role or a null lookup result, is logged and
            // ends in the DN-string fallback below.
            TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getDynamicRoleName", e,
                    "Failed to retrieve name for " + DN.getAsString());
        }
        return DN.getAsString();
    }

    /**
     * Returns provisioning service that is hosting the account or will host newly provisioned one.
     * 
     * @param value
     *            provisioning request, account or service object
     * @return service
     * @throws ModelCommunicationException
     *             if the service cannot be read from the directory
     */
    public static final ServiceEntity getService(Object value)
            throws ModelCommunicationException {
        // Stays null for null input, for unsupported types, and when an account's service cannot
        // be found.
        ServiceEntity service = null;

        if (value == null) {
            service = null;
        } else if (value instanceof ProvisioningRequest) {
            ProvisioningRequest provRequest = ((ProvisioningRequest) value);
            // The request carries a Service object, which is wrapped in a new ServiceEntity
            // instead of being looked up by DN.
            service = ServiceEntity.create(provRequest.getService());
        } else if (value instanceof Account) {
            Account account = (Account) value;
            try {
                DistinguishedName DN = account.getServiceDN();
                // An account with no service DN yields null without a directory read; a
                // communication failure in the lookup is not caught and propagates to the caller.
                service = (DN != null ? ModelObjectHelper.getService(DN) : null);
            } catch (ObjectNotFoundException e) {
                // Only a missing service is swallowed here, leaving the result null.
                TRC
                        .exception(Level.DEBUG_MIN, CLASS_NAME, "getService", e,
                                "Directory object not found using ServiceSearch with Account=[" + account
                                        + ".");
            }
        } else if (value instanceof AccountEntity) {
            AccountEntity accountEntity = (AccountEntity) value;
            try {
                // The entity resolves its own service; ObjectNotFoundException is caught, while
                // ModelCommunicationException propagates as declared.
                service = accountEntity.getService();
            } catch (ObjectNotFoundException e) {
                TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getService", e,
                        "Directory object not found using the AccountEntity=[" + accountEntity
                                + "].");
            }
        } else if (value instanceof ServiceEntity) {
            ServiceEntity entity = (ServiceEntity) value;
            // An existing ServiceEntity is returned unchanged, not copied or re-read.
            service = entity;
        } else if (value instanceof Service) {
            service = ServiceEntity.create((Service) value);
        } else if (TRC.isLoggable(Level.DEBUG_MAX)) {
            TRC.text(Level.DEBUG_MAX, CLASS_NAME, "getService",
                    "Unsupported service type: " + value.getClass().getName());
        }

        return service;
    }

    /**
     * Extracts the Account data object from a provisioning request, an Account or an
     * AccountEntity, returning null for null input or any other type.
     */
    public static final Account getAccount(Object value) {
        Account account = null;
        if (value == null) {
            account = null;
        } else if (value instanceof ProvisioningRequest) {
            ProvisioningRequest provRequest = ((ProvisioningRequest) value);
            account = provRequest.getAccount();
        } else if (value instanceof Account) {
            Account entity = (Account) value;
            account = entity;
        } else if (value instanceof AccountEntity) {
            AccountEntity accountEntity = (AccountEntity) value;
            // The entity's directory object is cast to Account, so an entity holding another
            // object type would throw ClassCastException here, uncaught.
            account = (Account) accountEntity.getDirectoryObject();
        } else if (TRC.isLoggable(Level.DEBUG_MAX)) {
            TRC.text(Level.DEBUG_MAX, CLASS_NAME, "getAccount",
                    "Unsupported account type: "
                            + value.getClass().getName());
        }
        return account;
    }

    /**
     * Returns the subject's name, taken from the request itself for a provisioning request and
     * from DirectoryObjectNameResolution for any other non-collection value.
     */
    public static final String getSubjectName(Object value) {
        String subjectName = null;

        if (value == null) {
            subjectName = null;
        } else if (value instanceof ProvisioningRequest) {
            ProvisioningRequest provRequest = ((ProvisioningRequest) value);
            subjectName = provRequest.getSubjectName();
        } else if (value instanceof Collection) {
            Collection iam = (Collection) value;
            // Only a single-element collection is unwrapped; empty or multi-element collections
            // give null. For example, a list holding one Account recurses with that Account and
            // reaches the resolver branch.
            if (iam.size() == 1) {
                subjectName = getSubjectName(iam.iterator().next());
            } else {
                subjectName = null;
            }
        } else {
            // Accounts, services and every other type fall here, so the resolver decides which
            // names it supports.
            DirectoryObjectNameResolution ac = new DirectoryObjectNameResolution(value);
            subjectName = ac.getName();
        }
        return subjectName;
    }

    /**
     * Same dispatch as getSubjectName, but yields a profile name; for a request it comes from the
     * request's service.
     */
    public static final String getSubjectProfileName(Object value) {
        String subjectProfileName = null;

        if (value == null) {
            subjectProfileName = null;
        } else if (value instanceof ProvisioningRequest) {
            ProvisioningRequest provRequest = ((ProvisioningRequest) value);
            // Assumes the request has a service; a null service would throw NullPointerException,
            // which is not caught.
            subjectProfileName = provRequest.getService().getProfileName();
        } else if (value instanceof Collection) {
            Collection iam = (Collection) value;
            if (iam.size() == 1) {
                subjectProfileName = getSubjectProfileName(iam.iterator().next());
            } else {
                subjectProfileName = null;
            }
        } else {
            DirectoryObjectNameResolution ac = new DirectoryObjectNameResolution(value);
            subjectProfileName = ac.getProfileName();
        }
        return subjectProfileName;
    }

    /**
     * Finds the DN of the person the request is about, following the same type dispatch as
     * getRequesteeName so both stay consistent for each input type.
     */
    public static final DistinguishedName getRequesteeDN(Object value) {
        //
        // get the requesteeDN
        //
        DistinguishedName requesteeDN = null;

        if (value == null) {
            requesteeDN = null;
        } else if (value instanceof ProvisioningRequest) {
            ProvisioningRequest provRequest = (ProvisioningRequest) value;
            requesteeDN = provRequest.getRequesteeDN();
        } else if (value instanceof Account) {
            Account account = (Account) value;
            // For a plain Account the stored owner DN is returned directly, without any directory
            // read.
            requesteeDN = account.getOwnerDN();
        } else if (value instanceof AccountEntity) {
            AccountEntity accountEntity = (AccountEntity) value;
            // An orphan account has no owner, so null is returned without reading the directory.
            if (accountEntity.isOrphan()) {
                requesteeDN = null;
            } else {
                try {
                    // Reads the owner from the directory; both caught failures below reset the
                    // result to null, so callers cannot tell a failed read from an orphan.
                    requesteeDN = accountEntity.getOwner().getDistinguishedName();
                } catch (ModelCommunicationException e) {
                    TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesteeDN", e,
                            "Failed to retrieve information from directory using the AccountEntity=["
                                    + accountEntity + "].");
                    requesteeDN = null;
                } catch (ModelIntegrityException e) {
                    TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesteeDN", e,
                            "Failed to retrieve information from directory using the AccountEntity=["
                                    + accountEntity + "].");
                    requesteeDN = null;
                }
            }
        } else if (value instanceof Collection) {
            Collection iam = (Collection) value;
            if (iam.size() == 1) {
                // Unwraps a single-element collection by recursion, so nested single-element
                // collections are also unwrapped.
                requesteeDN = getRequesteeDN(iam.iterator().next());
            } else {
                requesteeDN = null;
            }
        } else {
            // Any other type is resolved by DirectoryObjectNameResolution, which supplies the DN.
            DirectoryObjectNameResolution ac = new DirectoryObjectNameResolution(value);
            requesteeDN = ac.getDN();
        }
        return requesteeDN;
    }

    /**
     * Finds the display name of the person the request is about, mirroring getRequesteeDN's
     * branches.
     */
    public static final String getRequesteeName(Object value) {
        //
        // get the requesteeName
        //
        String requesteeName = null;

        if (value == null) {
            requesteeName = null;
        } else if (value instanceof ProvisioningRequest) {
            ProvisioningRequest provRequest = ((ProvisioningRequest) value);
            requesteeName = provRequest.getRequesteeName();
        } else if (value instanceof Account) {
            Account entity = (Account) value;
            // getPersonName turns a null owner DN into an empty string and a failed lookup into
            // the DN string, so an ownerless Account gives "" while an orphan AccountEntity below
            // gives null.
            requesteeName = getPersonName(entity.getOwnerDN());
        } else if (value instanceof AccountEntity) {
            AccountEntity accountEntity = (AccountEntity) value;
            if (accountEntity.isOrphan()) {
                requesteeName = null;
            } else {
                try {
                    // The owner's name needs a second read of the owner's directory object; both
                    // caught failures leave the name null.
                    requesteeName = accountEntity.getOwner().getDirectoryObject().getName();
                } catch (ModelCommunicationException e) {
                    TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesteeName", e,
                            "Failed to retrieve information from directory using the AccountEntity=["
                                    + accountEntity + "].");
                    requesteeName = null;
                } catch (ModelIntegrityException e) {
                    TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequesteeName", e,
                            "Failed to retrieve information from directory using the AccountEntity=["
                                    + accountEntity + "].");
                    requesteeName = null;
                }
            }
        } else if (value instanceof Collection) {
            Collection iam = (Collection) value;
            if (iam.size() == 1) {
                // Same single-element unwrapping as getRequesteeDN; two or more elements give null
                // rather than a combined name.
                requesteeName = getRequesteeName(iam.iterator().next());
            } else {
                requesteeName = null;
            }
        } else {
            // Other types use the resolver's generic name, which for these inputs is the same as
            // the subject name from getSubjectName.
            DirectoryObjectNameResolution ac = new DirectoryObjectNameResolution(value);
            requesteeName = ac.getName();
        }
        return requesteeName;
    }
}
