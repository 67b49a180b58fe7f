package com.ibm.itim.dataservices.model;

import java.util.Collection;

/**
 * The operations, operation names and rules of a profile that can be managed, identified by its DN
 * and name.
 */
public interface ManagableProfile {

	/**
	 * Gets the distinguished name of the <code>ManagableProfile</code> object.
	 * 
	 * @return the distinguished name of the <code>ManagableProfile</code>.
	 */
	public DistinguishedName getDistinguishedName();

	/**
	 * Returns the phyical name of the <code>ManagableProfile</code> object.
	 * 
	 * @return the phyical name of the <code>ManagableProfile</code>.
	 */
	public String getName();

	/**
	 * Returns all of the operation profiles in this object in the form of an ObjectProfileOperation collection.
	 * 
	 * @return all objects of type <code>ObjectProfileOperation</code>.
	 */
	public Collection getOperations();

	/**
	 * Returns all of the operation names of an <code>ObjectProfile</code> in the form of an ObjectProfileOperation
	 * collection.
	 * 
	 * @return all objects of type <code>String</code>.
	 */
	public Collection getOperationNames();

	/**
	 * Returns an operation profile of the type <code>ObjectProfileOperation</code> that matches the name
	 * passed to the method.
	 * 
	 * @param operationName
	 *            the name of the desired operation type.
	 * 
	 * @return an <code>ObjectProfileOperation</code> that represents the desired operation name, (for
	 *         example, "Add", "Modify").
	 */
	public ObjectProfileOperation getOperation(String operationName);

	/**
	 * Sets an operation profile of the type <code>ObjectProfileOperation</code> that matches the name passed
	 * to the method.
	 * 
	 * @param operations
	 *            the desired operations type.
	 * 
	 * @throws ClassCastException
	 *             if the object passed to this method is not of this type.
	 */
	public void setOperations(Collection operations) throws ClassCastException;

	/**
	 * Adds an operation profile of the type <code>ObjectProfileOperation</code> that matches the name passed
	 * to the method with the same name if it is already in the service profile.
	 * 
	 * @param operation
	 *            the desired operations type.
	 */
	public void addOperation(ObjectProfileOperation operation);

	/**
	 * Resets an operation profile of the type <code>ObjectProfileOperation</code> that matches the name
	 * passed to the method.
	 * 
	 * @param operation
	 *            the desired operation.
	 * 
	 * @throws ObjectNotFoundException
	 *             If the object passed to this method is not set to this object.
	 */
	public void setOperation(ObjectProfileOperation operation) throws ObjectNotFoundException;

	/**
	 * Removes an operation profile of the type <code>ObjectProfileOperation</code> that matches the name
	 * passed to this method.
	 * 
	 * @param operationName
	 *            the desired operation type to be removed.
	 * 
	 * @throws ObjectNotFoundException
	 *             If the object passed to this method is not set to this object.
	 * @throws ModelException
	 *             Throws model exception
	 */
	public void removeOperation(String operationName) throws ObjectNotFoundException, ModelException;

	/**
	 * Returns all of the lifecycle rules in this <code>ManagableProfile</code> object in the form of a
	 * Collection.
	 * 
	 * @return all objects of type <code>LifecycleRule</code>.
	 */
	public Collection getRules();

	/**
	 * Sets the ARL rules of this <code>ManagableProfile</code> object in the form of a Collection.
	 * 
	 * @param rules
	 *            the desired Collection of ARL rules.
	 * 
	 * @throws ClassCastException
	 *             if the objects of the Collection passed to this method are not of type
	 *             <code>LifecycleRule</code>.
	 */
	public void setRules(Collection rules) throws ClassCastException;

	/**
	 * Resets an operation profile of the type <code>LifecycleRule</code> that matches the name passed to the
	 * method.
	 * 
	 * @param rule
	 *            the desired operation.
	 */
	public void setRule(LifecycleRule rule);

	/**
	 * Returns an operation profile of the type <code>LifecycleRule</code> that matches the name passed to the
	 * method.
	 * 
	 * @param ruleId
	 *            the id of the desired Lifecycle rule type.
	 * 
	 * @return an <code>LifecycleRule</code> that represents the desired rule.
	 */
	public LifecycleRule getRule(long ruleId);

	/**
	 * Adds a Lifecycle rule of the type <code>LifecycleRule</code> that matches the name passed to the method
	 * to the collection of rules. If a rule with the same id already exists in the collection, it replaces
	 * this rule. Otherwise, a new rule is added to the collection.
	 * 
	 * @param rule
	 *            the desired rule to be added to the collection.
	 */
	public void addRule(LifecycleRule rule);

	/**
	 * Removes a rule of the type <code>LifecycleRule</code> that matches the ID passed to this method.
	 * 
	 * @param ruleId
	 *            the desired rule id to be removed.
	 * 
	 * @throws ObjectNotFoundException
	 *             if no rule with the given id is found.
	 */
	public void removeRule(long ruleId) throws ObjectNotFoundException;

}
