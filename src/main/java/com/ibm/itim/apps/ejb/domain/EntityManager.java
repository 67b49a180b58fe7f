/*
 * Declares the remote business operations of an EJB component that manages entity object profiles,
 * their operations, lifecycle rules and related attribute and category lookups. Every method takes
 * an AuthenticationObject as its first argument and declares RemoteException, so each call can
 * fail at the remote boundary as well as with the application exceptions it lists. Callers obtain
 * an instance through EntityManagerHome.create and then invoke these methods; the interface itself
 * imposes no order between calls.
 */
package com.ibm.itim.apps.ejb.domain;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.orchestration.lifecycle.LifecycleRuleSpec;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface EntityManager extends EJBObject {

	void addEntity(AuthenticationObject aobj, ObjectProfile op)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	/**
	 * Takes the same ObjectProfile type as addEntity, whereas removeEntity and getDetails identify
	 * the entity by name only.
	 */
	void modifyEntity(AuthenticationObject aobj, ObjectProfile operator)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	void removeEntity(AuthenticationObject aobj, String entityName)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	/**
	 * This and the other Collection results are raw types, so the element type is not fixed by the
	 * interface and callers must cast what they read.
	 */
	Collection getAllEntity(AuthenticationObject aobj) throws RemoteException,
			AuthorizationException, AppProcessingException,
			ApplicationException;

	ObjectProfile getDetails(AuthenticationObject aobj, String entityName)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	/**
	 * Unlike most methods here, this and getObjectProfilesByCategory declare only
	 * ApplicationException and RemoteException, so a refusal cannot reach the caller as
	 * AuthorizationException from them.
	 */
	ObjectProfile getObjectProfileByCustomClass(AuthenticationObject aobj,
			String profileCustomClass) throws ApplicationException,
			RemoteException;

	Collection getObjectProfilesByCategory(AuthenticationObject aobj,
			String category) throws ApplicationException, RemoteException;

	Collection getCustomClasses(AuthenticationObject aobj)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	Collection getAllAttributes(AuthenticationObject aobj, String source)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	Collection getRdnAttributes(AuthenticationObject aobj, String selType,
			String type) throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	Collection getEnroleAttributes(AuthenticationObject aobj, String selType)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	Collection getAllCategory(AuthenticationObject aobj) throws RemoteException,
			AuthorizationException, AppProcessingException,
			ApplicationException;

	Collection getServiceProfileNames(AuthenticationObject aobj)
			throws RemoteException, AuthorizationException,
			AppProcessingException, ApplicationException;

	Collection getAllServiceProfileNames(AuthenticationObject aobj)
			throws RemoteException, AuthorizationException,
			ApplicationException;

	/**
	 * Takes a raw Map and returns a raw Vector, and it declares no AuthorizationException, unlike
	 * its neighbours.
	 */
	Vector isValidMapping(AuthenticationObject aobj, Map prop)
			throws AppProcessingException, ApplicationException,
			RemoteException;

	Collection getOperations(AuthenticationObject aobj, String entity,
			String username) throws AuthorizationException,
			ApplicationException, RemoteException;

	/**
	 * addOperation and modifyOperation have identical parameter lists and exceptions and differ
	 * only in name.
	 */
	void addOperation(AuthenticationObject aobj, ObjectProfileOperation op,
			String oppdata, String currentContainer)
			throws AppProcessingException, AuthorizationException,
			ApplicationException, RemoteException;

	void modifyOperation(AuthenticationObject aobj, ObjectProfileOperation op,
			String oppdata, String currentContainer)
			throws AppProcessingException, AuthorizationException,
			ApplicationException, RemoteException;

	/**
	 * Removal identifies the operation by the entity and objestName strings instead of by an
	 * ObjectProfileOperation.
	 */
	void removeOperation(AuthenticationObject aobj, String entity,
			String objestName, String currentContainer)
			throws AuthorizationException, ApplicationException,
			RemoteException;

	Collection getRules(AuthenticationObject aobj, String entity,
			String currentContainer) throws ApplicationException,
			AuthorizationException, RemoteException;

	/**
	 * A single rule is addressed by its numeric ruleId within an entity and container, while
	 * addRule and modifyRule pass a whole LifecycleRuleSpec.
	 */
	LifecycleRuleSpec getRuleSpec(AuthenticationObject aobj, String enetityName,
			String containerName, long ruleId) throws ApplicationException,
			AuthorizationException, RemoteException;

	void addRule(AuthenticationObject aobj, String entityName,
			String containerName, LifecycleRuleSpec ruleSpec)
			throws ApplicationException, AuthorizationException,
			RemoteException;

	void modifyRule(AuthenticationObject aobj, String entityName,
			String containerName, LifecycleRuleSpec ruleSpec)
			throws ApplicationException, AuthorizationException,
			RemoteException;

	/**
	 * removeRules and evaluateRules take a raw Collection of rules, so one call acts on several
	 * rules at once.
	 */
	void removeRules(AuthenticationObject aobj, String profileName,
			String containerName, Collection rulesList)
			throws ApplicationException, AuthorizationException,
			RemoteException;

	void evaluateRules(AuthenticationObject aobj, String entityName,
			String entityType, Collection rulesList)
			throws ApplicationException, AuthorizationException,
			RemoteException;
	
	
	/**
	 * Returns only a boolean for the given query string rather than any matching data.
	 */
	boolean isDataExist(AuthenticationObject aobj, String query) throws AppProcessingException,
			ApplicationException, RemoteException;
	
	Collection getAttributesForProfile(AuthenticationObject aobj, String profileName)
			throws RemoteException, ApplicationException, AppProcessingException;
	
}
