package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.domain.AdminDomainEntity;
import com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.system.Delegate;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A class that represents the resolution process for a Person participant.
 */
@SuppressWarnings("unchecked")
public class ParticipantResolutionPerson {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$__TRC;
    private static final String CLASS_NAME = ParticipantResolutionPerson.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ParticipantResolutionPerson.class);

	private ExecutionContext ctx = null;
	// The set of persons resolved from participant
	private HashSet persons = null;

	/**
	 * Creates a participant resolver for Person.
	 * 
	 * @param context
	 *            The execution context associated with the resolution.
	 */
	ParticipantResolutionPerson(ExecutionContext context) {
	  this.ctx = context;
	  // There is one set per resolver. Every resolve call adds to it and nothing clears it, so a
	  // second getParticipantPersons call on the same instance returns the union of both
	  // participants. The HashSet drops a duplicate only as far as the entities' equals allows.
	  persons = new HashSet();
	}

	/**
	 * Interrogates the ExecutionContext provided at construction time and
	 * resolves the participants.
	 * 
	 * @param participant
	 *            The participant to resolve.
	 * @return The collection of resolved persons and system users.
	 * @throws ModelCommunicationException
	 *             The exception thrown when Data Service error occurs.
	 */
	public Collection getParticipantPersons(Participant participant)
			throws ModelCommunicationException {
		String type = participant.getType();
		DistinguishedName dn = new DistinguishedName(participant.getName());
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX,this,"getParticipantPersons","ParticipantType=" + type + ",Participant=" + dn );		
		}
		// Type codes match case-insensitively. An unknown code only traces at DEBUG_MAX and leaves
		// the set as it was.
		if (type.equalsIgnoreCase("R")) {
			DistinguishedName roleDN = new DistinguishedName(participant.getName());
			resolveRole(roleDN);
		}
		else if (type.equalsIgnoreCase("SO"))
		{
			resolveServiceOwner();
		}
		else if (type.equalsIgnoreCase("SP"))
		{
			resolveSponsor();
		}
		else if (type.equalsIgnoreCase("SU"))
		{
			resolveSupervisor();
		}
		else if (type.equalsIgnoreCase("SA")) {
			resolveSystemAdmin();
		} else if (type.equalsIgnoreCase("P")) {
		  DistinguishedName personDN = new DistinguishedName(
					participant.getName());
			resolvePerson(personDN);
		}
		else if (type.equalsIgnoreCase("RR"))
		{
			resolveRequestor();
		}
		else if (type.equalsIgnoreCase("RE"))
		{
			resolveRequestee();
		}
		else if (type.equalsIgnoreCase("DA")) {
			// dn is built from the participant name, so it is not null here. Only a DN whose
			// getAsString() is null falls back to searching from the service or the requestee.
			if (dn != null && dn.getAsString() != null )
				resolveDomainAdmin(dn);
			else
				resolveDomainAdmin();		
		}
		else if (type.equalsIgnoreCase("CM")) {
       String script = participant.getImplementation();
       resolveCustom(script);
	   }
		else {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this,
						"getParticipantPersons", "Invalid participant type:"
								+ type);
			}
		}
		// Returns the field itself, not a copy, so later resolve calls on this instance change
		// what the caller holds.
		return persons;
	}

	/**
	 * Check if participant includes person.
	 * 
	 * @param participant
	 *            The participant to resolve.
	 * @param personDN
	 *            The distinguished name of the person used for comparison.
	 * @return true if person is a member of the participant, false otherwise.
	 * @throws ModelCommunicationException
	 *             The exception thrown when Data Services error occurs.
	 */
	public boolean isParticipantPerson(Participant participant,
			DistinguishedName personDN) throws ModelCommunicationException 
	{
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this,
						"isParticipantPerson", "Participant=" + participant + ",person=" + personDN);
		}
		Collection col = getParticipantPersons(participant);
		Iterator e = col.iterator();		
		// An empty resolution yields false.
		boolean result = false;
		while( e.hasNext() )
		{
			DirectoryObjectEntity p = (DirectoryObjectEntity)e.next();
		  // Membership is decided by DN equality against everything the set holds, including
		  // entries added by earlier calls on this resolver.
		  if ( p.getDistinguishedName().equals(personDN) )
		  {
		  	result = true;
		  	break;
		  }
		}
		return result;
	}

	/**
	 * Resolves the system administrator.
	 * 
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private void resolveSystemAdmin() throws ModelCommunicationException {
		// get the system administrator. If admin role not found, log it as DEBUG_MIN
		// and move on, there is no reason to throw exceptions here.
		try {
		  // The admin role is looked up for the tenant of the current process. Its members are
		  // system users, so each is reduced to its owner person before being added.
		  DistinguishedName tenantDN = ctx.getProcessInfo().getTenantDN();
			SystemRoleEntity sysAdmin = ModelObjectHelper
					.getSystemAdminRole(tenantDN);
			// we now have the admin role. Iterate through all of the system
			// users in the role
			Collection col = sysAdmin.getMembers();
			Iterator e = col.iterator();
			while( e.hasNext() )
			{
				SystemUserEntity p = (SystemUserEntity)e.next();
				this.addParticipantPersons(p);
			}
		} catch (ObjectNotFoundException e) {
			// A missing role, partial results or an integrity error leaves the set unchanged. Only
			// ModelCommunicationException reaches the caller.
			traceLogger.exception(Level.DEBUG_MIN, this, "resolveSystemAdmin",
					e);
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "resolveSystemAdmin",
					e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "resolveSystemAdmin",
					e);
		}
	}

	/**
	 * Resolves a person.
	 * 
	 * @param personDN
	 *            The DN of the target person.
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private void resolvePerson(DistinguishedName personDN)
			throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX,this,"resolvePerson", "person=" + personDN);		
		}
		this.addParticipantPersons(personDN);
	}

	/**
	 * Resolves a user. For a person to be resolved, the user needs to have an
	 * owner.
	 * 
	 * @param userDN
	 *            The DN of SystemUser object.
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private void resolveUser(DistinguishedName userDN)
			throws ModelCommunicationException {
		try {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
        traceLogger.text(Level.DEBUG_MAX,this,"resolveUser", "user=" + userDN);		
      }
			// The account is reduced to its owner person, who then goes through account and
			// delegate expansion, so the owner may end up represented by its accounts.
			SystemUserEntity  user = ModelObjectHelper.getSystemUser(userDN);
			this.addParticipantPersons(user);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "resolveUser", e,
					"Failed to resolve user " + userDN);
		}
	}

	/**
	 * Resolves a role. Find all the members of the role and add them to the set
	 * of resolved users.
	 * 
	 * @param roleDN
	 *            The DN of the role
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveRole(DistinguishedName roleDN)
			throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
      traceLogger.text(Level.DEBUG_MAX,this,"resolveRole", "role=" + roleDN);		
    }
		try {
			Collection c = ModelObjectHelper.getRoleMembers(roleDN);
			Iterator iterator = c.iterator();
			while (iterator.hasNext()) {
				PersonEntity p = (PersonEntity) iterator.next();
				this.addParticipantPersons(p);
			}
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "resolveRole", e,
					"Failed to retrieve users in role " + roleDN);
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "resolveRole", e,
					"Failed to retrieve users in role " + roleDN);
		}
	}

	/**
	 * Resolves a Service Owner. 
	 * 
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveServiceOwner() throws ModelCommunicationException 
	{
	  try {
	  	// No service in the context, or a service without an owner, adds nothing.
	  	ServiceEntity sEntity = ctx.getResource();
	  	if (sEntity != null)
	  	{
	  		PersonEntity pe = sEntity.getOwner();
	  		if (pe != null) {
	  			this.addParticipantPersons(pe);
	  		}
	  	}
    } catch (ModelIntegrityException ex) {
    	traceLogger.exception(Level.DEBUG_MIN, this, "resolveServiceOwner", ex,"Failed to retrieve serice owner");
    }
	}
	
	/**
	 * Resolves the requestor 
	 * 
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveRequestor() throws ModelCommunicationException 
	{
		try
		{
			// get the root process info - we may be executing in a subprocess;
			// walk up the parents however many levels deep to reach the root
	  	ExecutionContext parentCtx = this.ctx;
	  	ProcessInfo currentProcessInfo = this.ctx.getProcessInfo();
	  	// A parent id of 0 marks the root process. Each step builds an ExecutionContext for the
	  	// parent, so a chain of n nested subprocesses costs n lookups. The requester of the root,
	  	// not of this subprocess, becomes the participant.
	  	while ( currentProcessInfo.getParentProcessId() != 0 )
	  	{
	  		parentCtx = new ExecutionContext(currentProcessInfo.getParentProcessId());
	  		currentProcessInfo = parentCtx.getProcessInfo();
	  	}
	  	DistinguishedName requestorDN = currentProcessInfo.getRequester().getDistinguishedName();
	  	SystemUserEntity requestorUser = ModelObjectHelper.getSystemUser(requestorDN);
	  	this.addParticipantPersons(requestorUser);
		}
		catch (ObjectNotFoundException ex) 
		{
    	traceLogger.exception(Level.DEBUG_MIN, this, "resolveRequestor", ex,"Failed to resolve requestor");
    }		
	}	
	
	/**
	 * Resolves the requestee 
	 * 
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveRequestee() throws ModelCommunicationException 
	{	
		// The requestee is handled like an explicit person participant, including account and
		// delegate expansion.
		this.resolvePerson(this.ctx.getRequesteeDN());
	}

	/**
	 * Resolves a Sponsor. 
	 * 
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveSponsor() throws ModelCommunicationException 
	{
		try
		{
			DistinguishedName personDN = this.ctx.getRequesteeDN();
			PersonEntity person = ModelObjectHelper.getPerson(personDN);
			// Only a BusinessPartnerEntity carries a sponsor. For any other person nothing is
			// added and the skip is traced at DEBUG_MID.
			if( person instanceof BusinessPartnerEntity )
			{
			  PersonEntity sponsorPerson = ((BusinessPartnerEntity)person).getSponsor();
			  if (sponsorPerson != null) {
		  		// The sponsor is read again by DN before being added. A sponsor that can no longer
		  		// be found is traced and skipped.
		  		this.addParticipantPersons(sponsorPerson.getDistinguishedName());
		  	}
			}
			else
			{
			  traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "resolveSponsor", "Skipped sponsor resolve because the person was not a BusinessPartnerPerson");
			}
		}
    catch (ObjectNotFoundException ex) 
    {
    	traceLogger.exception(Level.DEBUG_MIN, this, "resolveSponsor", ex,"Failed to retrieve sponsors");
    } 
    catch (ModelIntegrityException ex) 
    {
    	traceLogger.exception(Level.DEBUG_MIN, this, "resolveSponsor", ex,"Failed to retrieve sponsors");
    } 

	}

	/**
	 * Resolves a Supervisor. 
	 * 
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveSupervisor() throws ModelCommunicationException 
	{
    try 
    {
    	// resolve the supervisor of the requestee, if there is one
    	DistinguishedName personDN = this.ctx.getRequesteeDN();
    	// A context without a requestee adds nothing and only traces.
    	if ( personDN != null )
    	{
      	PersonEntity p = ModelObjectHelper.getPerson(personDN);
      	PersonEntity supervisor = p.getSupervisor();
      	if (supervisor != null) {
    		  this.addParticipantPersons(supervisor);
    	  }
    	}
    	else
    	{
        if ( traceLogger.isLoggable(Level.DEBUG_MAX))
            traceLogger.text(Level.DEBUG_MAX, this, "resolveSupervisor","Failed to retrieve supervisor, requesteeDN = null");      		
    	}
    }
    catch (ObjectNotFoundException ex) 
    {
      traceLogger.exception(Level.DEBUG_MIN, this, "resolveSupervisor", ex, "Failed to retrieve supervisor");
    } 
    catch (ModelIntegrityException ex) 
    {
      traceLogger.exception(Level.DEBUG_MIN, this, "resolveSupervisor", ex, "Failed to retrieve supervisor");
    } 
	}
 	  	
	/**
	 * Resolve domain admins for the service, or for the requestee when there
	 * is no service.
	 * 
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveDomainAdmin() throws ModelCommunicationException 
	{
    try 
    { 
      ServiceEntity sEntity = ctx.getResource();     
      if (sEntity != null) 
      {
          DirectoryObjectEntity entity = sEntity.getParent();
          //Traverse the parents until we reach the root of the tree or we find a Domain with administrators
          while ( entity != null )
          {
          	
              if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                  traceLogger.text(Level.DEBUG_MAX, this, "resolveDomainAdmin","Current container is:" + entity.getDistinguishedName());
              }
              // The nearest AdminDomainEntity with at least one administrator wins, and the loop
              // stops there. A domain with a null or empty administrator list is passed over and
              // the walk goes on to its parent. Reaching a null parent ends the walk with nothing
              // added.
              if (entity instanceof AdminDomainEntity ) {
                  // found the Domain Object, get the list of administrators and break out.
                  AdminDomainEntity domain = (AdminDomainEntity)entity;
                  Collection admins = domain.getAdministrators();
                  if (admins != null && admins.size() > 0)
                  {
                      if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                          traceLogger.text(Level.DEBUG_MAX, this, "resolveDomainAdmin","Admin found:" + admins.size());
                      }
                      Iterator it = admins.iterator();
                      while (it.hasNext()) {
                          PersonEntity admin = (PersonEntity)it.next();
                          if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                              traceLogger.text(Level.DEBUG_MAX, this, "resolveDomainAdmin","Admin is:" + admin.getDistinguishedName());
                          }
                          this.addParticipantPersons(admin);
                      }
                      break;
                  }
                  else
                  {
                  	entity = entity.getParent();
                  }
              }
              else
              {
              	entity = entity.getParent();
              }
          }
      }
      else 
      {
        // With no service in the context, the domain is searched from the requestee's container
        // instead. A null DN or a requestee that cannot be found adds nothing.
        DistinguishedName dn = ctx.getRequesteeDN();
        if (dn != null && dn.getAsString() != null ) 
        {
          PersonEntity  requestee = getRequestee(dn);
          DirectoryObjectEntity entity = requestee != null ? requestee.getParent() : null;
          while ( entity != null )
          {
              if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                  traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin","Current container is:" + entity.getDistinguishedName());
              }
              if (entity instanceof AdminDomainEntity ) {
                  // found the Domain Object, get the list of administrators and break out.
                  AdminDomainEntity domain = (AdminDomainEntity)entity;
                  Collection admins = domain.getAdministrators();
                  if (admins != null && admins.size() > 0)
                  {
                      if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin","Admin found:" + admins.size());
                      }
                      Iterator it = admins.iterator();
                      while (it.hasNext()) {
                          PersonEntity admin = (PersonEntity)it.next();
                          if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                              traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin","Admin is:" + admin.getDistinguishedName());
                          }
                          this.addParticipantPersons(admin);
                      }
                      break;
                  }
                  else
                  {
                  	entity = entity.getParent();
                  }
              }
              else
              {
              	entity = entity.getParent();
              }
          }
        }
      }
    } 
    catch (ModelIntegrityException e) {
      traceLogger.exception(Level.DEBUG_MIN, this,
                            "resolveDomainAdmin", e, "Failed to perform participant resolution");
    }
	}
	
	/**
	 * Resolve domain admins for the person with the given DN. 
	 * 
	 * @param dn
	 *            The DN of the person.
	 * @throws ModelCommunicationException
	 *             DS error.
	 */
	private void resolveDomainAdmin(DistinguishedName dn) throws ModelCommunicationException 
	{
    try 
    { 
      if (dn != null && dn.getAsString() != null ) 
      {		
        PersonEntity  requestee = getRequestee(dn);
        if ( requestee != null )
        {
            DirectoryObjectEntity entity = requestee.getParent();
            while ( entity != null )
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin","Current container is:" + entity.getDistinguishedName());
                }
                if (entity instanceof AdminDomainEntity ) {
                    // found the Domain Object, get the list of administrators and break out.
                    AdminDomainEntity domain = (AdminDomainEntity)entity;
                    Collection admins = domain.getAdministrators();
                    if (admins != null && admins.size() > 0)
                    {
                        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin","Admin found:" + admins.size());
                        }
                        Iterator it = admins.iterator();
                        while (it.hasNext()) {
                            PersonEntity admin = (PersonEntity)it.next();
                            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin","Admin is:" + admin.getDistinguishedName());
                            }
                            this.addParticipantPersons(admin);
                        }
                        break;
                    }
                    else
                    {
                    	entity = entity.getParent();
                    }
                }
                else
                {
                	entity = entity.getParent();
                }
            }
          }
      }
    } 
    catch (ModelIntegrityException e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                            "resolveDomainAdmin", e, "Failed to perform participant resolution");
    }
	}

  /**
   * Resolve the person(s) via the specified custom Javascript
   * The return value of the Javascript can be one of the following
   * 1) a Participant object
   * 2) a java.util.Collection of participant objects
   * @param script the custom script to evaluate
   * @throws ModelCommunicationException
   */
  private void resolveCustom(String script) throws ModelCommunicationException {
    try {
      // A ScriptEvaluationException is traced and swallowed, leaving the set as it was. A null
      // result falls through to the trace below.
      Object result = ctx.evaluateScript(script);
      if (result instanceof java.util.Collection)
      {
        java.util.Collection col = (java.util.Collection)result;
        Iterator iterator = col.iterator();
        while ( iterator.hasNext() )
        {
          Object obj = iterator.next();

          if( obj instanceof Participant )
          {
            // A Participant of type CM returned here is resolved by evaluating its own script in
            // turn. Elements that are not Participant objects are skipped without a trace.
            Collection recipientList = getParticipantPersons( (Participant)obj ) ;
              // The recursive call adds into this same persons set and returns that set, so the
              // results are already collected by this point; addAll only re-adds members that are
              // already present.
              this.persons.addAll(recipientList);
          }
        }
      }
      else if( result instanceof Participant )
      {
        Collection recipientList = getParticipantPersons( (Participant)result ) ;
          this.persons.addAll(recipientList);
      }
      else
      {
      	if ( traceLogger.isLoggable(Level.DEBUG_MAX) )
      	{
      		traceLogger.text(Level.DEBUG_MAX, this, "resolveCustom", "Invalid object " + (result == null ? "null" : result.getClass().getName())+" return from the custom JavaScript");
      	}
      }
    } catch (ScriptEvaluationException e) {
      traceLogger.exception(Level.DEBUG_MIN, this, "resolveCustom", e, "Failed to perform participant resolution");
    }
    
  }

	/**
	 * Adds the owner of the specified system user to the list of persons
	 * 
	 * @param systemUser
	 *            the target system user to perform participant resolution
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private void addParticipantPersons(SystemUserEntity systemUser) throws ModelCommunicationException 
	{
		try 
		{
			// An account whose owner cannot be read because of an integrity error is traced and
			// dropped.
			this.addParticipantPersons(systemUser.getOwner());
		} 
		catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "addParticipantPersons", e, "Failed to perform participant resolution");
		}
	}
	
	/**
	 * Adds the specified person to the list of persons
	 * 
	 * @param personDN
	 *            the distinguished name of the person to perform
	 *            participant resolution
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private void addParticipantPersons(DistinguishedName personDN)
			throws ModelCommunicationException {
		try {
			// A DN that names no person is traced at DEBUG_MIN and adds nothing.
			this.addParticipantPersons(ModelObjectHelper.getPerson(personDN));
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this,
					"addParticipantPersons", e);
		}
	}
	
	/**
	 * Adds the specified person to the list of persons. If the person has
	 * accounts then the accounts are added otherwise the person is added
	 * 
	 * @param person
	 *            PersonEntity object to perform participant resolution
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private void addParticipantPersons(PersonEntity person)
			throws ModelCommunicationException 
			{
				try 
				{
				  Collection systemAccounts = getSystemAccounts(person);
				  // A person who owns no accounts is added as a PersonEntity. Otherwise only the
				  // accounts or their delegates are added, never the person, so the set can mix
				  // PersonEntity and SystemUserEntity objects.
				  if (systemAccounts == null || systemAccounts.size() == 0) 
				  {
				  	persons.add(person);
				  }
				  else 
				  {
				  	Iterator sysUserIt = systemAccounts.iterator();
				  	while (sysUserIt.hasNext()) 
				  	{
				    	SystemUserEntity user = (SystemUserEntity) sysUserIt.next();
				      // isDelegated is read from the account's directory object, and the delegate
				      // list is fetched only when it is set.
				      SystemUser userInfo = (SystemUser) user.getDirectoryObject();
				      boolean notifyUser = true;
				      
				      if (userInfo.isDelegated() ) 
				      {
				      	Collection delegates = user.getDelegates();
				      	Iterator e = delegates.iterator();
				      	while(e.hasNext())
				      	{
				      		Delegate dInfo = (Delegate)e.next();	
				          Date currentDate = new Date();
				          DistinguishedName delegateDN = dInfo.getDelegateDN();
	
				          // A delegate counts only while now lies inside its start and end dates,
				          // with both ends inclusive. Every current delegate is added, and any
				          // single current one keeps the delegating account out of the set.
				          if (dInfo.getStartDate().getTime() <= currentDate.getTime()
				              && dInfo.getEndDate().getTime() >= currentDate.getTime()) 
				          {
				              // The delegate's system user entity is added directly, without being
				              // reduced to its owner person or checked for its own delegates.
				              try
				              {
				                SystemUserEntity delegateEntity = ModelObjectHelper.getSystemUser(delegateDN);
				                persons.add(delegateEntity);
				                notifyUser = false;
				              }
				              catch (ObjectNotFoundException onfe)
				              {
				                traceLogger.exception(Level.DEBUG_MIN, this, "addParticipantPersons", onfe, "Invalid delegate " + delegateDN);
				              }
				          } 
				          else 
				          {
				          	if (traceLogger.isLoggable(Level.DEBUG_MAX)) 
				          	{
				              traceLogger.text(Level.DEBUG_MAX, this, "addParticipantPersons","Delegate " + dInfo.getDelegateDN() + " is not valid");
				          	}
				          }
				      	}
				      }
				      // The account itself is added when it is not delegated or when none of its
				      // delegates is current, so a delegated account never drops out entirely.
				      if (notifyUser == true) 
				      {			
				      	persons.add(user);
				      } 
				    }
				  }
				} 
				catch (ObjectNotFoundException e) 
				{
					traceLogger.exception(Level.DEBUG_MIN, this, "addParticipantPersons", e, "Failed to retrieve delegates.");
				} 
				catch (PartialResultsException e) 
				{
					traceLogger.exception(Level.DEBUG_MIN, this, "addParticipantPersons", e, "Failed to retrieve delegates.");
				}
			}

	/**
	 * Get the current system accounts in which the given person is an owner.
	 * 		 
	 * @param person
	 *            The target person
	 * 
	 * @return the list of system accounts where the given person is an owner.
	 * 		 
	 * @throws ModelCommunicationException
	 *             DS error
	 */
	private Collection getSystemAccounts(PersonEntity person)
			throws ModelCommunicationException, ObjectNotFoundException, PartialResultsException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX,this,"getSystemAccounts",
                "person=" + person.getDistinguishedName());
		}
		// A null or an empty result is handled the same way by the caller: the person stands for
		// itself.
		return ModelObjectHelper.getEnroleAccounts(person.getDistinguishedName());
	}

	/**
	 * Get the requestee person for the given DN.
	 * 
	 * @param requesteeDN the DN of the requestee.
	 * @return the requestee person, or null if it could not be found.
	 * @throws ModelCommunicationException DS error.
	 */
	private PersonEntity getRequestee(DistinguishedName requesteeDN) throws ModelCommunicationException
	{
    PersonEntity requestee = null;
    if ( traceLogger.isLoggable(Level.DEBUG_MAX)) {
		  traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getRequestee","requestee=" + requesteeDN);      
    }
		try 
		{
			// Returns null instead of throwing when no person has this DN. Callers check for null
			// before walking up its containers.
			requestee = ModelObjectHelper.getPerson(requesteeDN);
		} 
		catch (ObjectNotFoundException e) 
		{
			// Rather than let this throw an exception, simply trace information and move along.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestee", e, "Invalid requestee " + requesteeDN);
		} 
		
		return requestee;
	}


}
