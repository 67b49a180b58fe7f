package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.util.GUIDGenerator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * An ObjectProfileCategory defines a collection of object profile operations
 * and lifecycle rules for an object category. Operations that are defined by
 * the system cannot be removed from a profile category.
 *
 */
public class ObjectProfileCategory implements ObjectProfileCategoryConstant,
		ManagableProfile, Serializable {

	/**
	 * Default constructor
	 */
	public ObjectProfileCategory() {
		// Do nothing
	}

	/**
	 * operations must not be null, and each element is keyed by its name. The rule store is always
	 * created here, while the public no-argument constructor leaves it null.
	 */
	protected ObjectProfileCategory(final DistinguishedName dn, final String name, final Collection operations,
			final Collection complianceRules) {

		this.dn = dn;
		this.name = name;
		Iterator e = operations.iterator();
		while (e.hasNext()) {
			final ObjectProfileOperation op = (ObjectProfileOperation) e.next();
			operationMap.put(op.getName(), op);
		}

		if (complianceRules != null && complianceRules.size() > 0) {
			final Map rules = new Hashtable();
			e = complianceRules.iterator();

			while (e.hasNext()) {
				final LifecycleRule rule = (LifecycleRule) e.next();
				// Keyed by the decimal string of the rule ID, the same form getRule and removeRule
				// use; duplicate IDs keep the last rule.
				rules.put(String.valueOf(rule.getID()), rule);
			}

			complianceRule = new ValueChange(rules, true);
		} else
			complianceRule = new ValueChange(new Hashtable(), true);
	}

	/**
	 * Return the DN used to locate this object.
	 *
	 * @return the DN associated with this object, null if it does not exists
	 *         in the directory service.
	 */
	public DistinguishedName getDistinguishedName() {
		return this.dn;
	}

	/**
	 * Set the DN using this object attributes
	 *
	 * @param dn
	 *            the DN to set
	 */
	public void setDistinguishedName(final DistinguishedName dn) {
		this.dn = dn;
	}

	/**
	 * Return the DistinguishedName of the tenant using this object profile
	 * category.
	 *
	 * @return DistinguishedName of the tenant
	 */
	public DistinguishedName getTenantDN() {
		return this.tenantDN;
	}

	/**
	 * Set the DistinguishedName of the tenant using this object profile
	 * category.
	 *
	 * @param tenantDN
	 *            the DistinguishedName of the tenant
	 */
	protected void setTenantDN(final DistinguishedName tenantDN) {
		this.tenantDN = tenantDN;
	}

	/**
	 * Return the name of the ObjectProfileCategory
	 *
	 * @return name of the ObjectProfileCategory
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Set the name of this ObjectProfileCategory
	 *
	 * @param name
	 *            of this ObjectProfileCategory
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Return a collection of object profile operation associated with this
	 * catetagory
	 *
	 * @return Collection of object profile operation, null if there are none
	 */
	public Collection getOperations() {
		// Returns null when empty, unlike ObjectProfile, which returns an empty Vector. getChanges
		// checks for this.
		if (operationMap.size() == 0)
			return null;
		return new Vector(operationMap.values());
	}

	/**
	 * Return a collection of object profile operation names associated with
	 * this catetagory
	 *
	 * @return Collection of object profile operation names
	 */
	public Collection getOperationNames() {
		// Always a sorted set, empty when there are no operations; the sort is case-sensitive, so
		// uppercase names come first.
		return new TreeSet(operationMap.keySet());
	}

	/**
	 * Return a operation associated with this catetagory by name If the
	 * operation does not exist null is returned.
	 *
	 * @param name
	 *            the object profile operation name. It is case insensitive.
	 * @return ObjectProfileOperation
	 */
	public ObjectProfileOperation getOperation(final String name) {
		Object o = null;
		final Iterator itr = operationMap.keySet().iterator();
		String key = null;
		while (itr.hasNext()) {
			key = (String) itr.next();

			// Case-insensitive linear scan. If keys differ only in case, iteration order decides
			// the result. A null name matches nothing.
			if (key.equalsIgnoreCase(name)) {
				o = operationMap.get(key);
				if (o == null)
					return null;
				else
					return (ObjectProfileOperation) o;
			}
		}
		return null;
	}

	/**
	 * Set a collection of object profile operation into this catetagory
	 *
	 * @param operations
	 *            collection of ObjectProfileOperation
	 * @throws ClassCastException
	 *             if the element is not of ObjectProfileOperation instance
	 */
	public void setOperations(final Collection operations)
			throws ClassCastException {
		// Existing operations are cleared first. A failing cast part way through leaves only the
		// operations added before it.
		operationMap.clear();
		final Iterator e = operations.iterator();
		while (e.hasNext()) {
			final ObjectProfileOperation op = (ObjectProfileOperation) e.next();

			operationMap.put(op.getName(), op);
		}
	}

	/**
	 * Add a object profile operation into this catetagory
	 *
	 * @param oper
	 *            the object profile operation to add
	 */
	public void addOperation(final ObjectProfileOperation oper) {
		operationMap.put(oper.getName(), oper);
	}

	/**
	 * Replace an existing object profile operation in this catetagory
	 *
	 * @param oper
	 *            the object profile operation to set
	 * @throws ObjectNotFoundException
	 *             if the object profile operation does not exist.
	 */
	public void setOperation(final ObjectProfileOperation oper)
			throws ObjectNotFoundException {
		final ObjectProfileOperation op = getOperation(oper.getName());
		if (op == null)
			throw new ObjectNotFoundException("operation " + oper.getName()
					+ " not found");

		operationMap.put(oper.getName(), oper);
	}

	/**
	 * Remove a object profile operation by name out of this catetagory
	 *
	 * @param operationName
	 *            name of the object profile operation to remove
	 * @throws ObjectNotFoundException
	 *             if the object profile operation does not exist.
	 * @throws ModelException
	 *             if the object profile operation is defined by the system.
	 */
	public void removeOperation(final String operationName)
			throws ObjectNotFoundException, ModelException {
		final ObjectProfileOperation op = getOperation(operationName);
		if (op == null)
			throw new ObjectNotFoundException("operation " + operationName
					+ " not found");

		if (op.isSystem())
			throw new ModelException("operatoin " + operationName
					+ " is system defined, cannot be removed");

		// Uses the stored operation's own name, so the caller's casing does not matter.
		operationMap.remove(op.getName());
	}

	/**
	 * Get all compliance rules for this object profile category
	 *
	 * @return collection of compliance rules
	 */
	public Collection getRules() {
		if (complianceRule != null)
			return new Vector(complianceRule.getData().values());

		return new Vector(0);
	}

	/**
	 * Set rules for compliance.
	 *
	 * @param rules
	 *            a collection of Compliance rules to set
	 * @throws ClassCastException
	 *             if rules collection contains an element which is not an
	 *             LifecycleRule
	 */
	public void setRules(final Collection rules) throws ClassCastException {
		final Map map = new Hashtable();

		final Iterator e = rules.iterator();

		while (e.hasNext()) {
			final LifecycleRule rule = (LifecycleRule) e.next();
			long id = rule.getID();

			// Negative IDs are replaced by a new GUID on the caller's rule object; IDs of 0 and
			// above are kept.
			if (id < 0) {
				id = GUIDGenerator.gInstance().guid();
				rule.setID(id);
			}

			map.put(String.valueOf(id), rule);
		}

		// A category built with the no-argument constructor gets its rule store here.
		if (this.complianceRule != null)
			complianceRule.setData(map);
		else
			complianceRule = new ValueChange(map, true);
	}

	/**
	 * Adds or modifies a compliance rule
	 *
	 * @param rule
	 *            the compliance rule to add or modify
	 */
	public void setRule(final LifecycleRule rule) {
		final long id = rule.getID();
		// A positive ID that is not yet stored is added under that ID. An ID of 0 goes to
		// addRule, which ignores it.
		if (id > 0) {
			final LifecycleRule oldRule = this.getRule(id);

			if (oldRule == null) {
				if (complianceRule == null)
					complianceRule = new ValueChange(new Hashtable(), true);
				complianceRule.addValue(String.valueOf(id), rule);
			} else
			// if it is a different rule, then modify it
			if (!oldRule.toString().equals(rule.toString()))
				if (complianceRule != null)
					complianceRule.modifyValue(String.valueOf(id), rule);
		} else
			this.addRule(rule);
	}

	/**
	 * Returns a compliance rule
	 *
	 * @param ruleID
	 *            the ID of the compliance rule
	 * @return Compliance rule
	 */
	public LifecycleRule getRule(final long ruleID) {
		if (complianceRule != null)
			return (LifecycleRule) complianceRule.getValue(String
					.valueOf(ruleID));

		return null;
	}

	/**
	 * Adds a compliance rule
	 *
	 * @param rule
	 *            the compliance rule to add
	 */
	public void addRule(final LifecycleRule rule) {
		// Acts only on negative IDs and only when a rule store exists, so a no-argument category
		// ignores this until setRules runs.
		if (complianceRule != null && rule.getID() < 0) {
			final long id = GUIDGenerator.gInstance().guid();
			rule.setID(id);
			if (complianceRule != null)
				complianceRule.addValue(String.valueOf(id), rule);
		}
	}

	/**
	 * Removes a compliance rule
	 *
	 * @param ruleID
	 *            the ID of the compliance rule to remove
	 * @throws ObjectNotFoundException
	 *             when the specified compliance rule id is not found
	 */
	public void removeRule(final long ruleID) throws ObjectNotFoundException {
		if (complianceRule != null) {
			final boolean success = complianceRule.removeValue(String
					.valueOf(ruleID));
			if (!success)
				throw new ObjectNotFoundException(
						ModelException.OBJECT_NOT_FOUND);
		}
	}

	/**
	 * Rule changes first, then one replace of the operations attribute with the XML of every
	 * operation. With no operations, the replace carries an empty collection. Name and DN are not
	 * written.
	 */
	protected AttributeChanges getChanges() {
		final AttributeChanges atrChanges = new AttributeChanges();

		if (complianceRule != null) {
			final Iterator e = complianceRule.getChanges(OBJ_CATEGORY_RULES_ATTR)
					.iterator();
			while (e.hasNext()) {
				final AttributeChangeOperation aChange = (AttributeChangeOperation) e
						.next();
				atrChanges.add(aChange);
			}
		}

		final Collection values = new Vector(5);
		final Collection ops = getOperations();

		// getOperations() returns null when there are no operations
		if (ops != null) {
			final Iterator it = ops.iterator();
			while (it.hasNext()) {
				final ObjectProfileOperation op = (ObjectProfileOperation) it.next();
				final String xml = op.toXML();
				values.add(xml);
			}
		}

		final AttributeValue av = new AttributeValue(ER_XML, values);

		final AttributeChangeOperation changeOp = new AttributeChangeOperation();
		// replace the attribute values
		changeOp.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);

		final Collection changeAVs = new Vector(1);
		changeAVs.add(av);
		changeOp.setChangeData(changeAVs);
		atrChanges.add(changeOp);

		return atrChanges;
	}

	//===================================================================================================================
	// Static methods and Variables
	//===================================================================================================================

	public static String[] getCategories() {
		// Returns the shared array itself, so writing into it changes the list for every caller.
		return categories;
	}

	protected static final String OBJ_CATEGORY_RULES_ATTR = "erlifecyclerule";
	/**
	 * Spelled "erXML" here, while ObjectProfile uses "erxml".
	 */
	protected static final String ER_XML = "erXML";

	private static String[] categories = { "Account", "BPPerson", "BusinessPartnerOrganization", "Location",
			"Organization", "OrganizationUnit", "Person", "Role", "SecurityDomain", "Service", "SystemRole",
			"SystemUser", "OrphanedAccount", "DynamicRole", "HostSelectionPolicy", "IdentityPolicy", "PasswordPolicy",
			"ProvisioningPolicy", "CustomProcess", "OrganizationalContainer", "FormTemplate", "JoinDirective", "Tenant",
			"ServiceProfile", "ObjectProfile", "AttributeConstraint"
	};

	//===================================================================================================================
	// Class variables
	//===================================================================================================================

	private DistinguishedName dn = null; // DN to the object profile
											// category
	private DistinguishedName tenantDN = null; // not persistent
	private String name = null;
	// Map(operation name, operation)
	private Map operationMap = new Hashtable();
	private int ruleCount = -1;
	private ValueChange complianceRule = null;

}
