package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Lifecycle profile.
 * 
 */

public class EntityLifecycleProfile implements ManagableProfile {
    /**
     * These names are public and not final, so any code can change the LDAP attribute names used
     * by getAttributes and getChanges.
     */
    public static String LIFECYCLE_ATTR_OPERATION="erxml";
    public static String LIFECYCLE_ATTR_TARGET = "erEntityTarget";

    private DistinguishedName dn;
    private DistinguishedName target = null;
    /**
     * Operations are keyed by their exact name, and adding a second operation with the same name
     * replaces the first. Hashtable rejects null keys and values, so an operation with a null name
     * throws NullPointerException.
     */
    private Map operationMap = new Hashtable();

    /**
     * Every element of operations must be an ObjectProfileOperation, or a ClassCastException is
     * thrown.
     */
    EntityLifecycleProfile(DistinguishedName dn, DistinguishedName target, Collection operations) {
        this.dn = dn;
        this.target = target;
        Iterator e = operations.iterator();
        while (e.hasNext()) {
            ObjectProfileOperation oper = (ObjectProfileOperation) e.next();
            operationMap.put(oper.getName(), oper);
        }
    }
    
    /**
     * This constructor leaves both dn and target null. getAttributes then skips the target
     * attribute.
     */
    public EntityLifecycleProfile (Collection operations){
    	Iterator e = operations.iterator();
        while (e.hasNext()) {
            ObjectProfileOperation oper = (ObjectProfileOperation) e.next();
            operationMap.put(oper.getName(), oper);
        }
    }

    /**
     * Lifecycle profiles have no name.
     * 
     * @return always null
     */
    public String getName() {
    	return null;
    }

    /**
     * Returns the unique identifier of this directory object.
     * 
     * @return the unique identifier of this directory object
     */
    public DistinguishedName getDistinguishedName() {
        return dn;
    }

    /**
     * returns the distinguished name of the entity whose lifecycle is being
     * managed.
     * 
     * @return the distinguished name of entity
     */
    public DistinguishedName getEntityTarget() {
        return target;
    }

    /**
     * Returns operations contained in the lifecycle profile.
     * 
     * @return collection of ObjectProfileOperation items
     */
    public Collection getOperations() {
        // Returns a fresh copy on each call, so changing the result does not touch the profile.
        if (operationMap.size() == 0)
            return new Vector(0);

        return new Vector(operationMap.values());
    }

    /**
     * returns operation name set.
     * 
     * @return collection of String items
     */
    public Collection getOperationNames() {
        if (operationMap.size() == 0)
            return new Vector(0);

        // The names come back sorted and case-sensitive. An empty profile returns an empty Vector
        // instead of a set.
        return new TreeSet(operationMap.keySet());
    }

    /**
     * Returns an operation by specified name, compared ignoring case.
     * 
     * @param name
     *            the name of the operation
     * 
     * @return the requested operation specified by name
     */
    public ObjectProfileOperation getOperation(String name) {
        // This is a linear scan, because the map keys are case-sensitive but this lookup ignores
        // case. For example, "Add" finds a stored "add".
        Object o = null;
        Iterator itr = operationMap.keySet().iterator();
        String key = null;
        while (itr.hasNext()){
            key = (String)itr.next();
            if (key.equalsIgnoreCase(name)){
                o=operationMap.get(key);
                if (o == null){
                    return null;
                }
                else
                    return (ObjectProfileOperation)o;
            }
        }
        return null;
    }

    /**
     * The map is cleared first, so a ClassCastException partway through leaves only the operations
     * added before the bad element.
     */
    public void setOperations(Collection operations) throws ClassCastException {
        operationMap.clear();
        Iterator e = operations.iterator();
        while (e.hasNext()) {
            ObjectProfileOperation op = (ObjectProfileOperation) e.next();
            // Objects of class ObjectProfileOperation are required.
            operationMap.put(op.getName(), op);
        }
    }

    /**
     * Adds the operation specified.
     * 
     * @param operation
     *            the operation that is to be added into the lifecycle profile
     */
    public void addOperation(ObjectProfileOperation operation) {
        operationMap.put(operation.getName(), operation);
    }

    /**
     * Sets the operation with the specified operation.
     * 
     * @param oper
     *            the operation to set in this lifecycle profile
     * @exception ObjectNotFoundException
     *                is thrown if the specified operation is not defined in
     *                this profile
     */
    public void setOperation(ObjectProfileOperation oper) throws ObjectNotFoundException {
        // The existence check ignores case, but the put on the next line uses the exact new name.
        // Setting "ADD" over a stored "add" therefore keeps both entries.
        ObjectProfileOperation op = getOperation(oper.getName());
        if (op == null)
            throw new ObjectNotFoundException("operation " + oper.getName() + " not found");

        operationMap.put(oper.getName(), oper);
    }

    /**
     * Removes the specified operation from profile's operation list.
     * 
     * @param operationName
     *            the name of the operation that is to be removed
     * @exception ObjectNotFoundException
     *                is thrown if the specified operation is not defined in
     *                this profile
     * @exception ModelException
     *                is thrown if the specified operation is defined as a
     *                system-defined operation in the lifecycle profile.
     */
    public void removeOperation(String operationName) throws ObjectNotFoundException, ModelException {
        // The removal uses the stored operation's own name, so a name given in a different case
        // still removes the right entry.
        ObjectProfileOperation op = getOperation(operationName);
        if (op == null)
            throw new ObjectNotFoundException("operation " + operationName + " not found");

        if (op.isSystem())
            throw new ModelException("operatoin " + operationName + " is system defined, cannot be removed");

        operationMap.remove(op.getName());
    }

    /**
     * not supported. get rule list
     * 
     * @return collection of rules
     */
    public Collection getRules() {
        throw new UnsupportedOperationException();
    }

    /**
     * not supported. set rule list
     * 
     * @param rules
     *            list of rules
     */
    public void setRules(Collection rules) throws ClassCastException {
        throw new UnsupportedOperationException();
    }

    /**
     * not supported. set the rule
     * 
     * @param rule
     *            the rule that is to be set into this lifecycle profile to
     *            replace the existing rule with the same ID
     */
    public void setRule(LifecycleRule rule) {
        throw new UnsupportedOperationException();
    }

    /**
     * not supported. get the rule with given id
     * 
     * @param ruleID
     *            identifier of rule
     */
    public LifecycleRule getRule(long ruleID) {
        throw new UnsupportedOperationException();
    }

    /**
     * not supported. Adds the rule
     * 
     * @param rule
     *            the rule that is to be added into this lifecycle profile
     */
    public void addRule(LifecycleRule rule) {
        throw new UnsupportedOperationException();
    }

    /**
     * not supported. Removes the rule with given id
     * 
     * @param ruleID
     *            identifier of rule to remove
     * @exception ObjectNotFoundException
     */
    public void removeRule(long ruleID) throws ObjectNotFoundException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Builds a single change that writes the full current operation list into the erxml attribute,
     * replacing what was there.
     */
    protected AttributeChanges getChanges() {
		// Allocate request specific attribute changes.
		AttributeChanges atrChanges = new AttributeChanges();

		// construct replace operation
		AttributeChangeOperation changeOp = new AttributeChangeOperation();
		// Modification action 2 is the replace action that the comment above refers to.
		changeOp.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
		// Allocate operation values.
		Collection changeAVs = new Vector(1);

		changeAVs.add(getOperationAttribute());		

		changeOp.setChangeData(changeAVs);

		atrChanges.add(changeOp);

		return atrChanges;
	}
    /**
     * Attributes for creating the entry: erEntityTarget only when a target exists, and erxml
     * always. erxml may have no values when there are no operations.
     */
    protected AttributeValues getAttributes() {
    	 
        AttributeValues atrValues = new AttributeValues();
        
        // Create an attribute for erEntityTarget
        DistinguishedName targetDN=  getEntityTarget();
        if (targetDN !=  null) {
        	AttributeValue target=  new AttributeValue(LIFECYCLE_ATTR_TARGET,
        			targetDN.toString());
        	atrValues.put(target);
        }
        
        atrValues.put(getOperationAttribute());
     	return atrValues;
    }
    
    /**
     * Produces one XML value per operation. The order follows Hashtable iteration and is not
     * stable.
     */
    private AttributeValue getOperationAttribute(){
    	 
        Collection values = new Vector(5); // Max value count is unknown.    	   
    	Collection ops = getOperations();
        Iterator it = ops.iterator();
        while (it.hasNext()){
        	ObjectProfileOperation op = (ObjectProfileOperation)it.next();
        	String xml = op.toXML();
        	values.add(xml);
        }       
   
        AttributeValue av = new AttributeValue(LIFECYCLE_ATTR_OPERATION, values);  
        return av;
    }
}
