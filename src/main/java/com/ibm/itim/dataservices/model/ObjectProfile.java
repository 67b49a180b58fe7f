package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.util.GUIDGenerator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 Represents an object profile: its category, custom class, RDN and search attributes,
 attribute mapping, operations and lifecycle rules.
  */
public class ObjectProfile implements ManagableProfile, Serializable 
{

    /**
     * Constructor
     * @param category the category
     * @param name the name
     * @param customClass the assigned custom class
     * @param nameAttr the assigned name attr used for the RDN attribute
     * @param attrMap attribute mapping
     * @param searchAttr the search attribute(s)
     */
    public ObjectProfile(String category,
                          String name,
                          String customClass,
                          String nameAttr,
                          Map attrMap,
                          String searchAttr)
    {
        this.category=category;
        this.name=name;
        this.customClass=customClass;
        this.nameAttribute = nameAttr;
        this.searchAttribute = searchAttr;
        // The map is copied, so later changes to the caller's map do not reach this profile.
        // Hashtable rejects null keys and values, so such a map throws NullPointerException. With
        // a null map the empty default map is kept.
        if (attrMap != null)
            this.attributeMap=new Hashtable(attrMap);
    }

    /** 
     * Constructor 
     * @param  dn         the DN of the object profile
     * @param  category   the category
     * @param  name       the name
     * @param  customClass    the assigned custom class
     * @param  nameAttr   the assigned name attr used for the RDN attribute 
     * @param  attrMap    attribute mapping
     * @param  searchAttr the search attribute(s)
     */
    public ObjectProfile(DistinguishedName dn,
                        String category,
                        String name,
                        String customClass, 
                        String nameAttr,
                        Map attrMap,
                        String searchAttr)
    {
        this.dn=dn;
        this.category=category;
        this.name=name;
        this.customClass=customClass;
        this.nameAttribute=nameAttr;
        this.searchAttribute=searchAttr;
        if (attrMap != null)
            this.attributeMap=new Hashtable(attrMap);
    }
    
    /** 
     * Constructor 
     * @param  dn         the DN of the object profile
     * @param  category   the category
     * @param  name       the name 
     * @param  customClass the assigned custom class 
     * @param  nameAttr   the assigned name attr used for the RDN attribute 
     * @param  attrMap    attribute mapping
     * @param  searchAttr the search attribute(s)
     * @param  operations a Collection that contains ObjectProfileOperations associated with this profile 
     */
    public ObjectProfile(DistinguishedName dn,
                        String category,
                        String name,
                        String customClass,
                        String nameAttr,
                        Map attrMap,
                        String searchAttr, 
                        Collection operations)
    {
        this.dn=dn;
        this.category=category;
        this.name=name;
        this.customClass=customClass;
        this.nameAttribute=nameAttr;
        this.searchAttribute=searchAttr;
        if (attrMap != null)
            this.attributeMap=new Hashtable(attrMap);
        // operations must not be null. Each element must be an ObjectProfileOperation with a
        // non-null name, and a repeated name keeps the last operation.
        Iterator e = operations.iterator();
        while (e.hasNext()) {
            ObjectProfileOperation oper = (ObjectProfileOperation)e.next();
            operationMap.put(oper.getName(), oper);
        } 
    }
    
    /** 
     * Constructor 
     * @param  dn         the DN of the object profile
     * @param  category   the category
     * @param  name       the name 
     * @param  customClass the assigned custom class 
     * @param  nameAttr   the assigned name attr used for the RDN attribute 
     * @param  attrMap    attribute mapping
     * @param  searchAttr the search attribute(s)
     * @param  operations a Collection that contains ObjectProfileOperations associated with this profile 
     * @param  complianceRules collection of compliance rules 
     */
    public ObjectProfile(DistinguishedName dn,
                        String category,
                        String name,
                        String customClass,
                        String nameAttr,
                        Map attrMap,
                        String searchAttr, 
                        Collection operations,
                        Collection complianceRules)
    {
        this.dn=dn;
        this.category=category;
        this.name=name;
        this.customClass=customClass;
        this.nameAttribute=nameAttr;
        this.searchAttribute=searchAttr;
        if (attrMap != null)
            this.attributeMap=new Hashtable(attrMap);
        Iterator e = operations.iterator();
        while (e.hasNext()) {
            ObjectProfileOperation oper = (ObjectProfileOperation)e.next();
            operationMap.put(oper.getName(), oper);
        }
        // Null or empty rules still get an empty store, so complianceRule is never null after this
        // constructor. The first three constructors leave it null, and then addRule does nothing
        // and getChanges emits no rule changes until setRules creates the store.
        if (complianceRules!=null && complianceRules.size()>0)
        {
            Map rules = new Hashtable();
            e = complianceRules.iterator();
            
            while (e.hasNext())
            {
            	LifecycleRule rule = (LifecycleRule)e.next();
            	// Rules are keyed by the decimal string of their ID, so ID 42 is stored under
            	// "42", the same form getRule and removeRule look up. A later rule with a
            	// duplicate ID replaces the earlier one.
            	rules.put(String.valueOf(rule.getID()), rule);
            }
            
            complianceRule = new ValueChange(rules, true);
        }
        else
            complianceRule = new ValueChange(new Hashtable(), true);
    }
    
    /**
     * Return the DN used to locate this object.
     * @return the DN associated with this object, null if it does not exists in the directory service.
     */
    public DistinguishedName getDistinguishedName()
    {
        return dn;
    }

    /**
     * Get the organization DN
     * @return the organization DN for this object
     */
    public DistinguishedName getTenantDN() {
        return tenantDN;
    }

    /**
     * Sets the organizatio DN
     * @param tenantDN the assigned organization DN
     */
    public void setTenantDN(DistinguishedName tenantDN) {
        this.tenantDN=tenantDN;
    }

    /**
     * Returns the object profile name
     * @return the object profile name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the object profile name
     * @param name the name
     */
    public void setName(String name) {
        this.name=name;
    }

    /**
     * Returns the category type of this object profile
     * @return the category type.  @see ObjectProfileCategoryConstant
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the category type of this object profile.  This is used to classify
     * the object profile to one of the category values.
     * @param category the cateogory type for the object profile
     */
    public void setCategory(String category)
    {
        this.category=category;
    }

    /**
     * Returns the mapped attribute value for the specified attribute name
     * @param attrName the data attribute name to look up its mapped value
     * @return the mapped attribute value
     */
    public String getMappedAttribute(String attrName)
    {
        return (String)attributeMap.get(attrName);
    }

    /**
     * Returns the entire map connecting the object profile attribute name to the
     * actual mapped value.
     * @return the data attribute map having type <TT>Map</TT>
     */
    public Map getAttributeMap()
    {
        // Returns the live map, not a copy. Changes made through it alter this profile and what
        // getAttributes writes.
        return attributeMap;
    }
    
    /**
     * Sets the map attribute name to values for the existing object profile
     * @param attrMap the attribute map to be set having type <TT>Map</TT>
     */
    public void setAttributeMap(Map attrMap)
    {
        // Stores the given map itself, unlike the constructors, which copy it. A null map makes
        // getMappedAttribute, isPasswordAttributeExist, getAttributes and getChanges throw
        // NullPointerException.
        this.attributeMap=attrMap;
    }

    /**
     * Return the custom class definition associated with this object profile.  This value
     * is assigned to 'ercustomclass' attribute value.
     * @return the custom class definition associated to this profile.
     */
    public String getCustomClass() {
        return customClass;
    }

    /**
     * Set the custom class definition associated with this object profile.  This value
     * is assigned to 'ercustomclass' attribute value.
     * @param className the custom classe value
     */
    public void setCustomClass(String className) {
        this.customClass = className;
    }

    /**
     * Return the name attribute used to name an instance of this object profile.  This
     * the attribute name that will be used to contruct the RDN of a object profile entry.
     * @return the name attribute
     * @see ObjectProfileCategory
     */
    public String getNameAttribute() {
        return nameAttribute;
    }

    /**
     * Set the assigned name attribute for this object profile.
     * @param nameAttr the name attribute
     * @see ObjectProfileCategory
     */
    public void setNameAttribute(String nameAttr) {
        this.nameAttribute = nameAttr;
    }

    /**
     * Return the attribute(s) used to search for objects of this object profile type.
     * @return the attribute(s) used to search, multi-values separated with ";"
     */
    public String getSearchAttribute() {
    	/* Without a search attribute, fall back to eruid for Account
    	 * and erservicename for Service */
        if (searchAttribute == null || searchAttribute.equals("")) {
        	// The fallback applies only to the exact categories "Account" and "Service". Other
        	// categories return the null or empty value as it is. A null category throws
        	// NullPointerException here when no search attribute is set.
        	if (this.category.equals("Account"))
        		return ACCOUNT_SEARCH_ATTR;
        	if (this.category.equals("Service"))
        		return SERVICE_SEARCH_ATTR;
        }
        return searchAttribute;
    }

    /**
     * Set the attribute(s) to be used to search for objects belonging to this object profile
     * definition.  Multiple values should be separated with ";"
     * @param searchAttr the attribute search values
     */
    public void setSearchAttribute(String searchAttr) {
        this.searchAttribute =searchAttr;
    }
    
    /**
     * Utility method for the presence of a password field in the attribute map.
     * @return true, if the required attribute is found.
     */
    public boolean isPasswordAttributeExist()
    {
        // Only a key spelled "erpassword" in lowercase counts as present.
        String mapAttr=ACCOUNT_ATTR_PASSWORD;
        return attributeMap.containsKey(mapAttr.toLowerCase()) ? true : false;
    }

    /**
     * Returns a copy of the collection of object profile operations that this object profile supports.
     * @return a collection of object profile operations for this profile
     */
    public Collection getOperations()
    {
        // Returns an empty Vector rather than null, unlike ObjectProfileCategory.getOperations.
        // The returned Vector is a new collection, so adding to it or removing from it leaves the
        // profile unchanged.
        if(operationMap.size()==0)
            return new Vector(0);
        return new Vector(operationMap.values());
    }

    /** 
     * Get all the object profile operation names that this Object profile supports.
     * @return a Collection that contains all the names as Strings
     *         the returned Collection is sorted alphabetically
     */
    public Collection getOperationNames()
    {
        if(operationMap.size()==0)
            return new Vector(0);
        // Natural String order is case-sensitive, so "Add", "delete", "Modify" sorts as "Add",
        // "Modify", "delete". The empty case returns a Vector, so callers can rely only on
        // Collection.
        return new TreeSet(operationMap.keySet());               
    }

    /** 
     * Get the uniquely identified ObjectProfileOperation from this profile.
     * @param  name   the name of a ObjectProfileOperation contained in this profile 
     * @return the ObjectProfileOperation that is uniquely identifiable with the name given
     *         null if no such name in this profile
     */
    public ObjectProfileOperation getOperation(String name)
    {
        Object o = null;
        // Linear scan because names match ignoring case. If two keys differ only in case,
        // iteration order decides which one is returned. A null name matches nothing.
        Iterator itr =operationMap.keySet().iterator();
        String key = null;
        while(itr.hasNext())
        {
            key =(String) itr.next();
            //operation is case insensitive
            if ( key.equalsIgnoreCase(name))
            {
                o = operationMap.get(key);
                if(o == null)
                    return null;
                else 
                    return (ObjectProfileOperation)o;
            }
        }
        return null;
    }

    /** 
     * Set the operations belonging to this profile.
     * @param  operations  a Collection of operations to set 
     * @throws ClassCastException if operations Collection contains an element which is not an ObjectProfileOperation
     */
    public void setOperations(Collection operations)
    throws ClassCastException
    {
        // The old operations are dropped before the new ones are checked. If an element fails the
        // cast, the operations added before it stay and the rest are lost.
        operationMap.clear();
        Iterator e = operations.iterator();
        while (e.hasNext()) {
            ObjectProfileOperation op = (ObjectProfileOperation)e.next();
            operationMap.put(op.getName(), op);
        }
    }

    /**
     * Add a new object profile operation.
     * @param oper the object profile operation to add
     */
    public void addOperation(ObjectProfileOperation oper)
    {
        // Replaces an operation with exactly the same name. A name that differs only in case is
        // added as a second entry.
        operationMap.put(oper.getName(), oper);
    }

    /**
     * Modify an object profile operation.  If the operation does not exist,
     * then it cannot be added.
     * @param oper the object profile operation to modify
     * @throws ObjectNotFoundException if the operation does not exist.
     */
    public void setOperation(ObjectProfileOperation oper)
        throws ObjectNotFoundException
    {
        ObjectProfileOperation op = getOperation(oper.getName());
        if (op == null)
        {
            throw new ObjectNotFoundException("operation " + oper.getName() + " not found");
        }
        operationMap.put(oper.getName(), oper);
    }

    /** 
     * Remove the ObjectProfileOperation from this ObjectProfile.
     * 
     * @param operationName the name of operation to remove 
     * @throws ObjectNotFoundException if the operation does not exist.
     * @throws ModelException if the operation specified is system-defined
     */
    public void removeOperation(String operationName)
        throws ObjectNotFoundException, ModelException
    {
        ObjectProfileOperation op = getOperation(operationName);
        if (op == null)
        {
            throw new ObjectNotFoundException("operation " + operationName + " not found");
        }
        if (op.isSystem())
        {
            throw new ModelException("operation " + operationName + " is system defined, cannot be removed");
        }
        // Removes by the stored operation's own name, so the caller's casing does not matter. A
        // system operation is refused above, leaving the map unchanged.
        operationMap.remove(op.getName());
    }
    
    /** 
     * Get all compliance rules for this profile.
     * @return collection of compliance rules
     */
    public Collection getRules()
    {
    	// A new Vector is returned, so changes to it do not reach the rule store.
    	if (complianceRule!=null)
    		return new Vector(complianceRule.getData().values());
    		
    	return new Vector(0);
    }

    /** 
     * Set rules for compliance.
     * @param  rules a collection of Compliance rules to set 
     * @throws ClassCastException if rules collection contains an element which is not an LifecycleRule
     */
    public void setRules(Collection rules)
    throws ClassCastException
    {
    	// Rules with a negative ID receive a new GUID, and the caller's rule objects are modified.
    	// IDs of 0 and above are kept, and a duplicate ID keeps the last rule.
    	Map map = new Hashtable();
    	
        Iterator e = rules.iterator();
        
        while (e.hasNext()) 
        {
            LifecycleRule rule = (LifecycleRule)e.next();
            long id = rule.getID();
            
            if (id<0)
            {
            	id = GUIDGenerator.gInstance().guid();
            	rule.setID(id);
            }
            
            map.put(String.valueOf(id), rule);
        }
        
        // Creates the store when an earlier constructor left it null, after which addRule starts
        // working.
        if (this.complianceRule!=null)
        	complianceRule.setData(map);
        else
        	complianceRule = new ValueChange(map, true);
    }
    
    /**
     * Adds or modifies a compliance rule
     * @param rule the compliance rule to add or modify
     */
    public void setRule(LifecycleRule rule)
    {
    	long id = rule.getID();
    	// An ID of 0 goes to addRule, which acts only on negative IDs.
    	if (id>0)
    	{
	    	// A positive ID that is not yet stored is added under that ID. Differences that do not
	    	// show in toString are not recorded.
	    	LifecycleRule oldRule = this.getRule(id);
	    	
	    	if (oldRule == null)
	    	{
	    		if (complianceRule==null)
	    			complianceRule = new ValueChange(new Hashtable(), true);
	    		complianceRule.addValue(String.valueOf(id), rule);
	    	}
	    	//if it is a different rule, then modify it
	    	else if (!oldRule.toString().equals(rule.toString()))
	    	{
	    		if (complianceRule!=null)
	    			complianceRule.modifyValue(String.valueOf(id), rule);
	    	}
    	}
    	else
    		this.addRule(rule);
    }
    
    /**
     * Returns a compliance rule
     * @param ruleID the ID of the compliance rule
     * @return Compliance rule
     */
    public LifecycleRule getRule(long ruleID)
    {
    	// Looks up the decimal string form of the ID; returns null when there is no rule store.
    	if (complianceRule!=null)
    		return (LifecycleRule)complianceRule.getValue(String.valueOf(ruleID));
    	
    	return null;
    }
    
    /**
     * Adds a compliance rule
     * @param rule the compliance rule to add
     */
    public void addRule(LifecycleRule rule)
    {
    	// Only rules with a negative ID are added, each under a fresh GUID. Nothing happens while
    	// the rule store is null.
    	if (complianceRule!=null && rule.getID()<0)
    	{
        	long id = GUIDGenerator.gInstance().guid();
        	rule.setID(id);
        	complianceRule.addValue(String.valueOf(id), rule);
    	}
    }

    /**
     * Removes a compliance rule
     * @param ruleID the ID of the compliance rule to remove
     * @throws ObjectNotFoundException when the specified compliance rule id
     *         is not found
     */
    public void removeRule(long ruleID) throws ObjectNotFoundException
    {
    	if (complianceRule!=null)
    	{
	    	// Without a rule store, an unknown ID is ignored and no exception is thrown. The
	    	// exception carries the OBJECT_NOT_FOUND key as its message.
	    	boolean success = complianceRule.removeValue(String.valueOf(ruleID));
	    	if (!success)
	    		throw new ObjectNotFoundException(ModelException.OBJECT_NOT_FOUND);
    	}
    }
    
    /**
     * Return the string representation of the object profile data
     * @return the string representation of the object profile data
     */
    public String toString()
    {
        return this.toXML();
    }

    /**
     * Return the string that represents this object profile.
     * @return the name of the object profile
     */
    public String toXML()
    {
        // Returns just the profile name, which is also what toString returns.
        return this.name;
    }
    
    /**
     * Return all attribute changes to the profile
     * in the form of AttributeChanges. Each AttributeChange specifies
     * a change in one property that has occured since the object was 
     * last persisted.
     * @return AttributeChanges
     */
    protected AttributeChanges getChanges()
    {
        // Rule changes come first, followed by a single replace covering the RDN attribute, custom
        // class, search attribute, attribute map and operations.
        AttributeChanges atrChanges = new AttributeChanges();
        
        if (complianceRule != null)
        {
        	Iterator e = complianceRule.getChanges(OBJ_PROFILE_RULES_ATTR).iterator();
        	while (e.hasNext()) 
        	{
        		AttributeChangeOperation aChange = (AttributeChangeOperation)e.next();
        		atrChanges.add(aChange);
        	}
        }
        
        // Name and category are not part of this replace, unlike in getAttributes. This replace is
        // emitted on every call, whether or not anything changed.
        AttributeChangeOperation changeAttr = new AttributeChangeOperation();
        Collection changeAttributes = new Vector();
        
        AttributeValue nameAttr = new AttributeValue(OBJ_PROFILE_ATTR_RDN, getNameAttribute());
        changeAttributes.add(nameAttr);
 
        AttributeValue classAttr = new AttributeValue(OBJ_PROFILE_ATTR_CUSTOM_CLASS, getCustomClass());
        changeAttributes.add(classAttr);
        
        // This goes through getSearchAttribute, so a profile with no search attribute is written
        // with the fallback, for example "eruid" for an Account profile.
        AttributeValue searchAttr = new AttributeValue(OBJ_PROFILE_ATTR_SEARCH, getSearchAttribute());
        changeAttributes.add(searchAttr);
        
        changeAttributes.add(getMapAttribute(getAttributeMap()));
        changeAttributes.add(getOperationAttribute());
        
        // replace the attribute values
        changeAttr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
        changeAttr.setChangeData(changeAttributes); 
        atrChanges.add(changeAttr);

        return atrChanges;
    }
    
    /**
     * Return the complete profile instance in the form of a  {@link com.ibm.itim.common.AttributeValues} object.
     * @return AttributeValues the representation of the object profile
     */
    protected AttributeValues getAttributes()
    {
        AttributeValues atrValues = new AttributeValues();
        
        AttributeValue profileNameAttr = new AttributeValue(OBJ_PROFILE_ATTR_NAME, getName());
        atrValues.put(profileNameAttr);
        
        AttributeValue catAttr = new AttributeValue(OBJ_PROFILE_ATTR_CATEGORY, getCategory());
        atrValues.put(catAttr);
        
        AttributeValue nameAttr = new AttributeValue(OBJ_PROFILE_ATTR_RDN, getNameAttribute());
        atrValues.put(nameAttr);
 
        AttributeValue classAttr = new AttributeValue(OBJ_PROFILE_ATTR_CUSTOM_CLASS, getCustomClass());
        atrValues.put(classAttr);
        
        AttributeValue searchAttr = new AttributeValue(OBJ_PROFILE_ATTR_SEARCH, getSearchAttribute());
        atrValues.put(searchAttr);
        
        atrValues.put(getMapAttribute(getAttributeMap()));
        
        atrValues.put(getOperationAttribute());
    
        return atrValues;
    }
    
    //=============================================================================
    // Private methods
    //=============================================================================
    private AttributeValue getMapAttribute(Map mapAttr)
    {
        Collection values = new Vector();
        
        Collection keys = mapAttr.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();) {

	    String key = (String) it.next();
	    // Each entry becomes "key=value", so {"cn" -> "name"} gives "cn=name". Value order follows
	    // map iteration order.
	    String value = key + "=" + (String) mapAttr.get(key);
	    values.add(value);
	}
        
       return new AttributeValue(OBJ_PROFILE_ATTR_MAP, values);
    }
    
    private AttributeValue getOperationAttribute()
    {
        // getOperations never returns null, so no null check is needed here.
        Collection opCol = getOperations();
        Collection xmlCol = new Vector(opCol.size());
        
        for (Iterator it = opCol.iterator(); it.hasNext();)
        {
            ObjectProfileOperation objOp = (ObjectProfileOperation)it.next();
            xmlCol.add(objOp.toXML());
        }
        
        AttributeValue operation = new AttributeValue(ER_XML, xmlCol);
        return operation;
    }
    
    //=============================================================================
    // Class variables
    //=============================================================================

    private DistinguishedName dn; //DN to the object profile
    private String category;
    private String name;
    private String customClass;
    private String nameAttribute;
    private String searchAttribute;
    private Map attributeMap = new Hashtable(); //Map(attribute name, mapped value)
    
    //Map(operation name, operation)
    protected Map operationMap = new Hashtable();

    //not persistent
    private DistinguishedName tenantDN=null; 
    
    /**
     * Created only by the constructor that takes compliance rules, or by setRules.
     */
    private ValueChange complianceRule = null;    
    
    public static String OBJ_PROFILE_ATTR_NAME = "erobjectprofilename";
    public static String OBJ_PROFILE_ATTR_CATEGORY = "ercategory";
    public static String OBJ_PROFILE_ATTR_CUSTOM_CLASS = "ercustomclass";
    public static String OBJ_PROFILE_ATTR_RDN = "errdnattr";
    public static String OBJ_PROFILE_ATTR_SEARCH = "ersearchattr";
    public static String OBJ_PROFILE_ATTR_MAP = "erattrmap";
    public static String ER_XML = "erxml";
    public static final String OBJ_PROFILE_RULES_ATTR = "erlifecyclerule";
    
    private static String ACCOUNT_ATTR_PASSWORD = "erpassword";
    private final static String ACCOUNT_SEARCH_ATTR = "eruid";
    private final static String SERVICE_SEARCH_ATTR = "erservicename";
    private final static String OBJ_PROFILE_OPERATIONS_ATTR = "eroperations";           
}
