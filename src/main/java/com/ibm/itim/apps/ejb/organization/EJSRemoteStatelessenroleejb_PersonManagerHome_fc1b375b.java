/*
 * Passes every PersonManager call made on this wrapper to a PersonManagerBean instance obtained
 * from the EJB container. Each business method runs the same fixed sequence: get an
 * EJSDeployedSupport from the container, call preInvoke with that method's own index to get the
 * bean, and delegate with the same arguments. It then records any exception on the support object,
 * calls postInvoke with the same index, and finally returns the support object. The support object
 * is per-call state shared by preInvoke, the catch blocks and postInvoke. Declared checked
 * exceptions reach the caller unchanged, while any other Throwable is wrapped in a
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;

import java.util.Collection;
import java.util.Map;

/**
 * Declares no fields of its own and relies on the container field inherited from EJSWrapper for
 * every step of a call. The method indices 0 to 22 are each used by exactly one business method
 * below.
 */
public class EJSRemoteStatelessenroleejb_PersonManagerHome_fc1b375b extends EJSWrapper implements PersonManager {
	/**
	 * Overload that takes a Collection of users. Index 21 is what tells this call apart from the
	 * DistinguishedName overload at index 20, so the container sees the two overloads as different
	 * methods only through these numbers.
	 */
	public long transferPeople(AuthenticationObject auth, DistinguishedName transferOrgDN, Collection users, java.util.Date justification) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		// Obtained before the try so it is in scope in the catch and finally blocks. Every way out
		// of the method, normal or exceptional, hands it back through putDeployedSupport.
		EJSDeployedSupport s = getDeployedSupport();
		// Initialised here because it is read after the try block, and Java requires a definite
		// value on every path to that read.
		long result = 0L;

		try {
			// preInvoke takes the method index and the support object and returns the bean
			// instance, which is cast to PersonManagerBean. The same index 21 must be passed to
			// postInvoke below so the pair refers to one method.
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 21, s);
			result = beanRef.transferPeople(auth, transferOrgDN, users, justification);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			// Recording the exception on s before rethrowing lets postInvoke see that the call
			// ended with a declared application exception. The caller then receives the same
			// exception object.
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			// The original Throwable is kept as the cause, so the bean failure can still be
			// reached through getCause on the caller's side.
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			// The nested try makes putDeployedSupport run even if postInvoke throws, so the
			// support object is returned on every path. An exception from postInvoke replaces any
			// exception already leaving the method.
			try {
				container.postInvoke(this, 21, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 0. ApplicationException is the only checked type declared besides RemoteException, so
	 * any other Throwable from the bean is wrapped by the final catch.
	 */
	public boolean isDomainAdmin(AuthenticationObject auth, DistinguishedName personDN, DistinguishedName domainDN) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		boolean result = false;

		try {
			// The index here and in the postInvoke call in the finally block must be the same
			// number.
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 0, s);
			result = beanRef.isDomainAdmin(auth, personDN, domainDN);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 0, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 2. Declares three checked exceptions, and each has its own clause that records and
	 * rethrows it. If NoAccountToRestoreException or PasswordRuleException extends
	 * ApplicationException, its clause must stay above the ApplicationException clause, or the
	 * compiler rejects the later, unreachable clause.
	 */
	public com.ibm.itim.apps.ejb.organization.PwdReqInfo validateResorePersonWithAccount(AuthenticationObject auth, DistinguishedName personDN) throws com.ibm.itim.apps.exception.NoAccountToRestoreException, com.ibm.itim.apps.provisioning.PasswordRuleException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException {
		EJSDeployedSupport s = getDeployedSupport();
		// Holds the PwdReqInfo object from the bean, which is passed back with no conversion by
		// this wrapper.
		com.ibm.itim.apps.ejb.organization.PwdReqInfo result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 2, s);
			result = beanRef.validateResorePersonWithAccount(auth, personDN);
		} catch (com.ibm.itim.apps.exception.NoAccountToRestoreException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.provisioning.PasswordRuleException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 2, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 10. Returns the Collection the bean builds for orgDN and parentOrgDN. Both are
	 * DistinguishedName, so swapping them in the delegation would still compile.
	 */
	public Collection getTypesOfPeopleForAdd(AuthenticationObject auth, DistinguishedName orgDN, DistinguishedName parentOrgDN) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		Collection result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 10, s);
			result = beanRef.getTypesOfPeopleForAdd(auth, orgDN, parentOrgDN);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 10, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 1. Declares AppProcessingException but not ApplicationException, so only the former
	 * passes through unchanged and the latter would fall to the Throwable clause.
	 */
	public boolean isTransferAllowedToRootOrgOnly(AuthenticationObject auth, Collection users) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException {
		EJSDeployedSupport s = getDeployedSupport();
		boolean result = false;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 1, s);
			result = beanRef.isTransferAllowedToRootOrgOnly(auth, users);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 1, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 6. The personObjects collection and the operation string are forwarded untouched, so
	 * any filtering by operation happens inside the bean.
	 */
	public Collection checkAuthorization(AuthenticationObject auth, Collection personObjects, String operation) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException {
		EJSDeployedSupport s = getDeployedSupport();
		Collection result = null;

		try {
			// The same record-and-rethrow shape as the other methods, with AppProcessingException
			// and ApplicationException each caught before RemoteException.
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 6, s);
			result = beanRef.checkAuthorization(auth, personObjects, operation);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 6, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 8. parentOrgDN comes before orgDN both in the parameters and in the bean call. That
	 * order must stay aligned, because both have the same type and a swap would still compile.
	 */
	public Collection checkTransferToRootOrgAllowed(AuthenticationObject auth, DistinguishedName parentOrgDN, DistinguishedName orgDN, Collection users, String authOperation) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException {
		EJSDeployedSupport s = getDeployedSupport();
		Collection result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 8, s);
			result = beanRef.checkTransferToRootOrgAllowed(auth, parentOrgDN, orgDN, users, authOperation);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 8, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 3. The only lookup here keyed by a uid String; it returns the DistinguishedName the
	 * bean gives back.
	 */
	public DistinguishedName getPersonOrganizationDN(AuthenticationObject auth, String uid) throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException {
		EJSDeployedSupport s = getDeployedSupport();
		DistinguishedName result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 3, s);
			result = beanRef.getPersonOrganizationDN(auth, uid);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 3, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 9. searchBaseDN, profileName, name and matchOnAllNames reach the bean in this order.
	 * profileName and name are both Strings, so swapping them would compile but search on the
	 * wrong value.
	 */
	public Collection getPeopleByName(AuthenticationObject auth, DistinguishedName searchBaseDN, String profileName, String name, boolean matchOnAllNames) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException {
		EJSDeployedSupport s = getDeployedSupport();
		Collection result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 9, s);
			result = beanRef.getPeopleByName(auth, searchBaseDN, profileName, name, matchOnAllNames);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 9, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 7. Same exception set as the transferPeople overloads: AppProcessingException and
	 * ApplicationException are recorded and rethrown, and other failures are wrapped.
	 */
	public Collection checkTransferToAllowed(AuthenticationObject auth, DistinguishedName parentOrgDN, Collection users, String authOperation) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		Collection result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 7, s);
			result = beanRef.checkTransferToAllowed(auth, parentOrgDN, users, authOperation);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 7, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 15. Four checked types are each recorded and rethrown in their own clause. Their order
	 * matters only where one of them extends another, in which case the narrower type must come
	 * first.
	 */
	public long modifyPerson(AuthenticationObject auth, Person person, java.util.Date justification) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.exception.RoleChangeNotAllowed, com.ibm.itim.apps.SchemaViolationException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 15, s);
			result = beanRef.modifyPerson(auth, person, justification);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.exception.RoleChangeNotAllowed ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.SchemaViolationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 15, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 18. The only business method in this class that takes no AuthenticationObject, so the
	 * bean receives just the person, the authOperation string and the date.
	 */
	public long selfRegisterPerson(Person person, String authOperation, java.util.Date justification) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.SchemaViolationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 18, s);
			result = beanRef.selfRegisterPerson(person, authOperation, justification);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.SchemaViolationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 18, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 11. Returns the bean's Map for the given personDNs collection. This wrapper adds no
	 * conversion.
	 */
	public Map getBusinessUnit(AuthenticationObject auth, Collection personDNs) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		Map result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 11, s);
			result = beanRef.getBusinessUnit(auth, personDNs);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 11, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 14. OrgManagementAuthorizationException is caught before AppProcessingException, so if
	 * it is a subtype of that class, it keeps its own clause. roleChangeChecked is forwarded
	 * exactly as given.
	 */
	public long deletePeople(AuthenticationObject auth, Collection peopleDNs, java.util.Date justification, boolean roleChangeChecked) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.exception.OrgManagementAuthorizationException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 14, s);
			result = beanRef.deletePeople(auth, peopleDNs, justification, roleChangeChecked);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.OrgManagementAuthorizationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 14, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 19. The cascade flag is forwarded unchanged. This method has the same argument shape
	 * and exception set as the four-argument restorePeople at index 16.
	 */
	public long suspendPeople(AuthenticationObject auth, Collection personDNs, java.util.Date justification, boolean cascade) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 19, s);
			result = beanRef.suspendPeople(auth, personDNs, justification, cascade);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 19, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 5. Returns a boxed Boolean rather than a primitive, so a null from the bean reaches
	 * the caller as null instead of false.
	 */
	public Boolean isSuspendRestoreWithAccount(AuthenticationObject auth) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		Boolean result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 5, s);
			result = beanRef.isSuspendRestoreWithAccount(auth);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 5, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 16. Four-argument restorePeople, told apart from the five-argument overload below only
	 * by its index and the missing flag.
	 */
	public long restorePeople(AuthenticationObject auth, Collection personDNs, java.util.Date justification, boolean cascade) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 16, s);
			result = beanRef.restorePeople(auth, personDNs, justification, cascade);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 16, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 17. Wrapping is identical to the overload above, with the extra flag String passed
	 * through to the bean's five-argument restorePeople.
	 */
	public long restorePeople(AuthenticationObject auth, Collection personDNs, java.util.Date justification, boolean cascade, String flag) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 17, s);
			result = beanRef.restorePeople(auth, personDNs, justification, cascade, flag);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 17, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 4. The Person returned by the bean is handed straight back. The checked exceptions are
	 * caught before RemoteException, as in checkAuthorization.
	 */
	public Person getPerson(AuthenticationObject auth, DistinguishedName personDN) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException {
		EJSDeployedSupport s = getDeployedSupport();
		Person result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 4, s);
			result = beanRef.getPerson(auth, personDN);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 4, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 20. This transferPeople overload takes a second DistinguishedName where the index 21
	 * overload takes a Collection. transferOrgDN and transferSupOrgDN share a type, so their order
	 * in the bean call must match the parameters.
	 */
	public long transferPeople(AuthenticationObject auth, DistinguishedName transferOrgDN, DistinguishedName transferSupOrgDN, java.util.Date justification) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 20, s);
			result = beanRef.transferPeople(auth, transferOrgDN, transferSupOrgDN, justification);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 20, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 22, the highest index in this class. personDNs and the date are handed to the bean's
	 * transferPeopletoRootOrg.
	 */
	public long transferPeopletoRootOrg(AuthenticationObject auth, Collection personDNs, java.util.Date justification) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 22, s);
			result = beanRef.transferPeopletoRootOrg(auth, personDNs, justification);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 22, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 13. supervisor is a separate DistinguishedName passed next to the Person. The four
	 * checked types are handled in the same order as in modifyPerson.
	 */
	public long addPerson(AuthenticationObject auth, Person person, DistinguishedName supervisor, java.util.Date justification) throws java.rmi.RemoteException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.exception.RoleChangeNotAllowed, com.ibm.itim.apps.SchemaViolationException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		long result = 0L;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 13, s);
			result = beanRef.addPerson(auth, person, supervisor, justification);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.exception.RoleChangeNotAllowed ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.SchemaViolationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 13, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Index 12. Mirrors getBusinessUnit at index 11 and differs only in the bean method called.
	 */
	public Map getPersonNames(AuthenticationObject auth, Collection personDNs) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
		EJSDeployedSupport s = getDeployedSupport();
		Map result = null;

		try {
			PersonManagerBean beanRef = (PersonManagerBean) container.preInvoke(this, 12, s);
			result = beanRef.getPersonNames(auth, personDNs);
		} catch (java.rmi.RemoteException ex) {
			s.setUncheckedException(ex);
		} catch (com.ibm.itim.apps.ApplicationException ex) {
			s.setCheckedException(ex);
			throw ex;
		} catch (Throwable ex) {
			s.setUncheckedException(ex);
			throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
		} finally {
			try {
				container.postInvoke(this, 12, s);
			} finally {
				putDeployedSupport(s);
			}
		}

		return result;
	}

	/**
	 * Does nothing beyond the EJSWrapper constructor. The container field used by every method
	 * comes from that superclass and is not set here.
	 */
	public EJSRemoteStatelessenroleejb_PersonManagerHome_fc1b375b() throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Gets per-call state from the container for this wrapper. Each business method pairs this
	 * call with putDeployedSupport in its innermost finally block.
	 */
	public EJSDeployedSupport getDeployedSupport() {
		return container.getEJSDeployedSupport(this);
	}

	/**
	 * Returns the support object to the container. Each business call reaches this exactly once,
	 * after postInvoke, from the innermost finally.
	 */
	public void putDeployedSupport(EJSDeployedSupport ds) {
		container.putEJSDeployedSupport(ds);
	}
}
