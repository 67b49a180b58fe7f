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
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A utility class used to resolve a <code>Participant</code> to users.
 */
public class ParticipantResolution {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ParticipantResolutionEntryExit$__TRC;

	private static final String CLASS_NAME = ParticipantResolution.class.getName();

	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(ParticipantResolution.class);

	/**
	 * The execution context.
	 */
	private ExecutionContext ctx = null;

	/**
	 * The resolved system accounts for the participant.
	 */
	private HashSet<SystemUserEntity> users = null;

	/**
	 * Creates a new <code>ParticipantResolution</code> with given context.
	 * 
	 * @param ctx the execution context
	 */
	ParticipantResolution(ExecutionContext ctx) {
		this.ctx = ctx;
		// One set gathers results across every call on this instance. Calling getParticipantUsers
		// twice returns the union of both resolutions, not just the second one. The set also
		// removes duplicates, for example a person reached both through a role and as a domain
		// admin.
		users = new HashSet<SystemUserEntity>();
	}

	/**
	 * Resolves listed <code>RuntimeParticipant</code> to user accounts.
	 * 
	 * @param participant RuntimeParticipant  contains information used to perform the resolution
	 * @return a collection of <code>SystemUserEntity</code>
	 */
	public Collection<SystemUserEntity> getParticipantUsers(RuntimeParticipant participant) {
		String type = participant.getType();
		DistinguishedName dn = participant.getDistinguishedName();
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getParticipantUsers",
					"ParticipantType=" + type + ",Participant=" + dn);
		}
		try {
			if (type.equalsIgnoreCase("R")) {
				DistinguishedName roleDN = participant.getDistinguishedName();
				resolveRole(roleDN);
			} else if (type.equalsIgnoreCase("SO")) {
				resolveServiceOwner();
			} else if (type.equalsIgnoreCase("SP")) {
				resolveSponsor();
			} else if (type.equalsIgnoreCase("SU")) {
				resolveSupervisor();
			} else if (type.equalsIgnoreCase("SA")) {
				resolveSystemAdmin();
			} else if (type.equalsIgnoreCase("P")) {
				DistinguishedName personDN = participant.getDistinguishedName();
				resolvePerson(personDN);
			} else if (type.equalsIgnoreCase("U")) {
				DistinguishedName userDN = participant.getDistinguishedName();
				resolveUser(userDN);
			} else if (type.equalsIgnoreCase("RR")) {
				resolveRequestor();
			} else if (type.equalsIgnoreCase("RE")) {
				resolveRequestee();
			} else if (type.equalsIgnoreCase("DA")) {
				resolveDomainAdmin();
			} else {
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getParticipantUsers",
							"Invalid participant type:" + type);
				}
			}
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParticipantUsers", e);
		}
		// The live internal set is returned, not a copy. A caller that changes it changes the
		// state of this resolver.
		return users;
	}

	/**
	 * Resolves existing <code>Participant</code> to user accounts.
	 * 
	 * @param participant Participant  contains information used to perform the resolution
	 * @return a collection of <code>SystemUserEntity</code>
	 * @throws ModelCommunicationException 
	 */
	public Collection<SystemUserEntity> getParticipantUsers(Participant participant)
			throws ModelCommunicationException {
		String type = participant.getType();
		DistinguishedName dn = new DistinguishedName(participant.getName());
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getParticipantUsers",
					"ParticipantType=" + type + ",Participant=" + dn);
		}
		if (type.equalsIgnoreCase("R")) {
			DistinguishedName roleDN = new DistinguishedName(participant.getName());
			resolveRole(roleDN);
		} else if (type.equalsIgnoreCase("SO")) {
			resolveServiceOwner();
		} else if (type.equalsIgnoreCase("SP")) {
			resolveSponsor();
		} else if (type.equalsIgnoreCase("SU")) {
			resolveSupervisor();
		} else if (type.equalsIgnoreCase("SA")) {
			resolveSystemAdmin();
		} else if (type.equalsIgnoreCase("P")) {
			DistinguishedName personDN = new DistinguishedName(participant.getName());
			resolvePerson(personDN);
		} else if (type.equalsIgnoreCase("RR")) {
			resolveRequestor();
		} else if (type.equalsIgnoreCase("RE")) {
			resolveRequestee();
		} else if (type.equalsIgnoreCase("DA")) {
			// A "DA" participant that carries a name resolves admins above that named person.
			// Otherwise it falls back to the process's service or its requestee.
			if (dn != null && dn.getAsString() != null) {
				resolveDomainAdmin(dn);
			} else {
				resolveDomainAdmin();
			}
		} else if (type.equalsIgnoreCase("CM")) {
			String script = participant.getImplementation();
			resolveCustom(script);
		} else {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getParticipantUsers",
						"Invalid participant type:" + type);
			}
		}
		return users;
	}

	/**
	 * Utility method to test if the given user is a valid participant user for this participant.
	 * 
	 * @param participant the participant to be resolved     
	 * @param systemUserDN the current system user
	 * @return true if this participant resolves to the specified system user, false otherwise.
	 */
	public boolean isParticipantUser(RuntimeParticipant participant,
			DistinguishedName systemUserDN) {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "isParticipantUser", "participant=" + participant
					+ ", systemUser=" + systemUserDN);
		}
		// this is rather inefficient as it creates the user participants
		// for this process just to test for one user.

		Collection<SystemUserEntity> col = getParticipantUsers(participant);
		// Matching compares DistinguishedName values with equals, so delegates stand in for the
		// users they replace. A delegating user with a current delegate does not match.
		for (SystemUserEntity user : col) {
			if (user.getDistinguishedName().equals(systemUserDN)) {
				// just match up the user DNs.
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the members of the system administrator role of the tenant.      
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveSystemAdmin() throws ModelCommunicationException {

		try {

			// When referring to the System Administrator role, you get
			// the system administrator of the organization (tenant), in which the process is created.
			DistinguishedName tenantDN = ctx.getProcessInfo().getTenantDN();
			// The role is looked up within the tenant of the current process, so system admins of
			// other tenants are never included.
			SystemRoleEntity sysAdmin = ModelObjectHelper.getSystemAdminRole(tenantDN);

			Collection<SystemUserEntity> col = sysAdmin.getMembers();
			for (SystemUserEntity user : col) {
				addParticipantUsers(user);
			}
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSystemAdmin", e);
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSystemAdmin", e);
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSystemAdmin", e);
		}
	}

	/**
	 * Resolves specified person to {@link SystemUserEntity}.
	 * 
	 * @param personDN the DistinguishedName of the person to be resolved
	 * @throws ModelCommunicationException
	 */
	private void resolvePerson(DistinguishedName personDN) throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolvePerson", "person=" + personDN);
		}
		getUserFromPerson(personDN);
	}

	/**
	 * Resolves specified user to {@link SystemUserEntity}.
	 * 
	 * @param userDN the DistinguishedName of the user to be resolved
	 * @throws ModelCommunicationException
	 */
	private void resolveUser(DistinguishedName userDN) throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveUser", "user=" + userDN);
		}
		addParticipantUsers(userDN);
	}

	/**
	 * Resolves a role participant to a collection of {@link SystemUserEntity}.
	 * 
	 * @param roleDN the DistinguishedName of the role to be resolved
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveRole(DistinguishedName roleDN) throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveRole", "role=" + roleDN);
		}
		try {
			// Role members are cast to PersonEntity. Each member then expands to all of that
			// person's accounts, not to a single account.
			Collection members = ModelObjectHelper.getRoleMembers(roleDN);

			Iterator i = members.iterator();
			while (i.hasNext()) {
				PersonEntity person = (PersonEntity) i.next();
				getUserFromPerson(person.getDistinguishedName());
			}
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveRole", e, "Failed to retrieve users in role " + roleDN);
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveRole", e, "Failed to retrieve users in role " + roleDN);
		}
	}

	/**
	 * Resolves service owner of the service on which this process operates on.
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveServiceOwner() throws ModelCommunicationException {
		try {
			// A process without a target service resolves to no service owner.
			ServiceEntity sEntity = ctx.getResource();
			if (sEntity != null) {
				PersonEntity pe = sEntity.getOwner();
				if (pe != null) {
					getUserFromPerson(pe.getDistinguishedName());
				}
			}
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveServiceOwner", e,
					"Failed to retrieve serice owner");
		}
	}

	/**
	 * Resolves the requestor of the business process.
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveRequestor() throws ModelCommunicationException {

		try {
			// Child processes resolve requester always to same SystemUser as root process
			// find root process
			ExecutionContext parentCtx = ctx;
			ProcessInfo rootProcessInfo = ctx.getProcessInfo();
			// A parent process id of 0 marks the root. The loop climbs one context per level, so
			// the requester of the top-level process is always used, even for deeply nested child
			// processes.
			while (rootProcessInfo.getParentProcessId() != 0L) {
				parentCtx = new ExecutionContext(rootProcessInfo.getParentProcessId());
				rootProcessInfo = parentCtx.getProcessInfo();
			}

			// find SystemUser through SystemUserEntity. 
			SystemUserEntity userEntity = ModelObjectHelper.getSystemUser(rootProcessInfo.getRequester()
					.getDistinguishedName());
			// The requester still goes through delegate substitution, so a current delegate may
			// replace them.
			addParticipantUsers(userEntity);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveRequestor", e, "Failed to resolve requestor");
		}
	}

	/**
	 * Resolves the requestee of the business process.
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveRequestee() throws ModelCommunicationException {
		resolvePerson(ctx.getRequesteeDN());
	}

	/**
	 * Resolves the sponsor of the person.
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveSponsor() throws ModelCommunicationException {
		try {
			DistinguishedName personDN = ctx.getRequesteeDN();
			PersonEntity person = ModelObjectHelper.getPerson(personDN);
			// Only business partner persons have sponsors. For any other requestee this adds
			// nothing.
			if (person instanceof BusinessPartnerEntity) {
				PersonEntity sponsorPerson = ((BusinessPartnerEntity) person).getSponsor();
				if (sponsorPerson != null) {
					getUserFromPerson(sponsorPerson.getDistinguishedName());
				}
			} else {
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "resolveSponsor",
						"Skipped sponsor resolve because the person was not a BusinessPartnerPerson");
			}
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSponsor", e, "Failed to retrieve sponsors");
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSponsor", e, "Failed to retrieve sponsors");
		}
	}

	/**
	 * Resolves the supervisor of the person.
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveSupervisor() throws ModelCommunicationException {
		try {

			DistinguishedName personDN = ctx.getRequesteeDN();
			// A null requestee is only logged, and nothing is added.
			if (personDN != null) {
				PersonEntity person = ModelObjectHelper.getPerson(personDN);
				PersonEntity supervisor = person.getSupervisor();
				if (supervisor != null) {
					getUserFromPerson(supervisor.getDistinguishedName());
				}
			} else {
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveSupervisor",
							"Failed to retrieve supervisor, requesteeDN = null");
				}
			}
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSupervisor", e, "Failed to retrieve supervisor");
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveSupervisor", e, "Failed to retrieve supervisor");
		}
	}

	/**
	 * Resolves the domain administrator(s) with the following rules:
	 * 
	 * <ol>
	 * <li>If the process has a target service, the containers above the service are searched;
	 * otherwise the containers above the requestee are searched.</li>
	 * <li>The administrators of the nearest admin domain that has administrators
	 * are the participants of the given activity.</li>
	 * </ol>
	 * 
	 * @throws ModelCommunicationException
	 */
	private void resolveDomainAdmin() throws ModelCommunicationException {
		try {
			ServiceEntity sEntity = ctx.getResource();
			if (sEntity != null) {
				// resolve domain administrator based on service
				DirectoryObjectEntity parent = sEntity.getParent();
				while (parent != null) {
					if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
								"Current container is:" + parent.getDistinguishedName());
					}
					if (parent instanceof AdminDomainEntity) {
						Collection admins = ((AdminDomainEntity) parent).getAdministrators();
						if (admins != null && admins.size() > 0) {
							if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
								traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin", "Admin found:"
										+ admins.size());
							}
							Iterator i = admins.iterator();
							while (i.hasNext()) {
								PersonEntity person = (PersonEntity) i.next();
								if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
									traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin", "Admin is:"
											+ person.getDistinguishedName());
								}
								getUserFromPerson(person.getDistinguishedName());
							}
							// The search stops at the nearest admin domain that has at least one
							// administrator. Domains with no administrators are passed over, and
							// the search carries on to their parent.
							break;
						} else {
							// If no ancestor has administrators, the loop ends when getParent
							// returns null, and nothing is added.
							parent = parent.getParent();
						}
					} else {
						parent = parent.getParent();
					}
				}
			} else {
				/* If the resource is not defined, the
				 * domain admin gets picked based on the
				 * requestee's container.
				 */
				DistinguishedName reqDN = ctx.getRequesteeDN();
				// With no service and no requestee name, nothing is resolved and nothing is
				// logged.
				if (reqDN != null && reqDN.getAsString() != null) {
					PersonEntity personEntity = getRequestee(reqDN);
					if (personEntity != null) {
						DirectoryObjectEntity parent = personEntity.getParent();
						while (parent != null) {
							if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
								traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
										"Current container is:" + parent.getDistinguishedName());
							}
							if (parent instanceof AdminDomainEntity) {
								Collection admins = ((AdminDomainEntity) parent).getAdministrators();
								if (admins != null && admins.size() > 0) {
									if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
										traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
												"Admin found:" + admins.size());
									}
									Iterator i = admins.iterator();
									while (i.hasNext()) {
										PersonEntity person = (PersonEntity) i.next();
										if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
											traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
													"Admin is:" + person.getDistinguishedName());
										}
										getUserFromPerson(person.getDistinguishedName());
									}
									break;
								} else {
									parent = parent.getParent();
								}
							} else {
								parent = parent.getParent();
							}
						}
					}
				}
			}
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveDomainAdmin", e,
					"Failed to perform participant resolution");
		}
	}

	/**
	 * Resolves the domain administrator(s) for the given person:
	 * the administrators of the nearest admin domain above that person
	 * that has administrators become the participants.
	 * 
	 * @param dn the DistinguishedName of the person
	 * @throws ModelCommunicationException
	 */
	private void resolveDomainAdmin(DistinguishedName dn) throws ModelCommunicationException {
		try {

			/* The person is looked up by the given name and then the admins
			 * are resolved based on that person's parent containers.
			 */

			if (dn != null && dn.getAsString() != null) {
				PersonEntity personEntity = getRequestee(dn);
				if (personEntity != null) {
					DirectoryObjectEntity parent = personEntity.getParent();
					while (parent != null) {
						if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
									"Current container is:" + parent.getDistinguishedName());
						}
						if (parent instanceof AdminDomainEntity) {
							Collection admins = ((AdminDomainEntity) parent).getAdministrators();
							if (admins != null && admins.size() > 0) {
								if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
									traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
											"Admin found:" + admins.size());
								}
								Iterator i = admins.iterator();
								while (i.hasNext()) {
									PersonEntity person = (PersonEntity) i.next();
									if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
										traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveDomainAdmin",
												"Admin is:" + person.getDistinguishedName());
									}
									getUserFromPerson(person.getDistinguishedName());
								}
								break;
							} else {
								parent = parent.getParent();
							}
						} else {
							parent = parent.getParent();
						}
					}
				}
			}
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveDomainAdmin", e,
					"Failed to perform participant resolution");
		}
	}

	/**
	 * Executes the custom JavaScipt to resolve the system user.
	 * <p>
	 * The script is expected to return any of the following:
	 * <ol>
	 * <li>A Participant instance. See, <code>getParticipantUsers(Participant participant)</code></li> 
	 * <li>A collection of Participant objects.</li>
	 * </ol>  
	 * @param script the JavaScript to be executed
	 * @throws ModelCommunicationException
	 */
	private void resolveCustom(String script) throws ModelCommunicationException {

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveCustom", "script=" + script);
		}
		try {

			Object obj = ctx.evaluateScript(script);
			if (obj instanceof Collection) {
				Collection col = (Collection) obj;
				Iterator i = col.iterator();
				while (i.hasNext()) {
					Object o = i.next();
					// Elements that are not Participant objects are skipped silently.
					if (o instanceof Participant) {
						// Each Participant returned by the script goes back through the same
						// resolver and adds into the same shared set. Since getParticipantUsers
						// returns that same set, addAll adds nothing new. A script that returns
						// another "CM" participant recurses.
						users.addAll(getParticipantUsers((Participant) o));
					}
				}
			} else if (obj instanceof Participant) {
				users.addAll(getParticipantUsers((Participant) obj));
			} else {
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveCustom", "Invalid object "
							+ (obj == null ? "null" : obj.getClass().getName())
							+ " return from the custom JavaScript");
				}
			}
		} catch (ScriptEvaluationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolveCustom", e,
					"Failed to perform participant resolution");
		}
	}

	/**
	 * Add the system user for a given user DN.
	 * 
	 * @param userDN the DistinguishedName of the user
	 * @throws ModelCommunicationException
	 */
	private void addParticipantUsers(DistinguishedName userDN) throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addParticipantUsers", "userDN=" + userDN);
		}
		try {
			addParticipantUsers(ModelObjectHelper.getSystemUser(userDN));
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addParticipantUsers", e, "Invalid user");
		}
	}

	/**
	 * Add the user to the participant list.
	 * 
	 * @param user the user to be added
	 * @throws ModelCommunicationException
	 */
	private void addParticipantUsers(SystemUserEntity user) throws ModelCommunicationException {
		// before adding user, it is necessary to check whether the user is delegated
		// and the delegate is valid. If no delegate is valid, then notify the actual user
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addParticipantUsers", "user=" + user);
		}
		// The directory object carries the delegation flag; the entity carries the delegate
		// list. A delegate counts only while now lies within its start and end dates, both
		// ends inclusive.
		SystemUser userInfo = (SystemUser) user.getDirectoryObject();
		boolean notifyUser = true;
		if (userInfo.isDelegated()) {
			Collection delegates = user.getDelegates();
			for (Iterator ite = delegates.iterator(); ite.hasNext();) {
				Delegate dInfo = (Delegate) ite.next();
				Date currentDate = new Date();
				DistinguishedName delegateDN = dInfo.getDelegateDN();
				// check if delegate is valid
				if (dInfo.getStartDate().getTime() <= currentDate.getTime()
						&& dInfo.getEndDate().getTime() >= currentDate.getTime()) {
					// Each current delegate is added, so a user with two overlapping
					// delegations resolves to both delegates. Delegates are added as they are,
					// without checking their own delegation, so a chain stops after one step.
					try {
						users.add(ModelObjectHelper.getSystemUser(delegateDN));
						notifyUser = false;
					} catch (ObjectNotFoundException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addParticipantUsers", e,
								"Invalid delegate " + delegateDN);
					}
				} else {
					// the delegate is not valid, do not add to user list
					if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addParticipantUsers", "Delegate "
								+ dInfo.getDelegateDN()
								+ " is not valid");
					}
				}
			}
		}
		// The delegating user is added only when no delegate was current, so one current
		// delegate fully replaces the user. If every delegate has lapsed, the user gets the
		// work.
		if (notifyUser) {
			users.add(user);
		}
	}

	/**
	 * Retrieves the system accounts of a given person.
	 * 
	 * @param personDN the DistinguishedName of the person
	 * @throws ModelCommunicationException
	 */
	private void getUserFromPerson(DistinguishedName personDN) throws ModelCommunicationException {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getUserFromPerson", "person=" + personDN);
		}
		try {
			// A person can own several accounts, and each one is passed through delegate
			// substitution separately.
			Collection accts = ModelObjectHelper.getEnroleAccounts(personDN);
			Iterator accountsIT = accts.iterator();
			while (accountsIT.hasNext()) {
				addParticipantUsers((SystemUserEntity) accountsIT.next());
			}
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolvePerson", e, "Invalid person participant " + personDN);
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "resolvePerson", e, "Invalid person participant " + personDN);
		}
	}

	/**
	 * Retrieves the PersonEntity of the requestee.
	 * 
	 * @param requesteeDN the DistinguishedName of the person
	 * @return the person, or null if it was not found
	 * @throws ModelCommunicationException
	 */
	private PersonEntity getRequestee(DistinguishedName requesteeDN) throws ModelCommunicationException {
		PersonEntity personEntity = null;
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getRequestee", "requestee=" + requesteeDN);
		}
		try {
			personEntity = ModelObjectHelper.getPerson(requesteeDN);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRequestee", e, "Invalid requestee " + requesteeDN);
		}
		return personEntity;
	}

}
