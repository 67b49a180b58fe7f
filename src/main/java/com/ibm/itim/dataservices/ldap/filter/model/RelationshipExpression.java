package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.authorization.CachedRelationshipResolver;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.TIMEvaluationContext;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RelationshipExpression extends CustomExpression {
	/**
	 * Relationship is expressed as (fields=value - the value is a dn)
	 */
	public static final String SUPERVISOR = "supervisor";
	public static final String ADMINISTRATOR = "administrator";
	public static final String SPONSOR = "sponsor";
	public static final String PARENT = "parent";
	public static final String OWNER = "owner";
	public static final String ORGANIZATION = "organization";
	public static final String MANAGER = "manager";
	public static final String ROLE = "role";
	public static final String ACCOUNT = "account";
	public static final String SERVICE = "service";
	
	private CachedRelationshipResolver cachedRelationshipResolver;
	
	private DirectoryObjectEntity relatedObj = null;
	
	public static final String NAME = "name";
	/* Name in filter -> name in search control */
	public static Map relationships = new HashMap(9);
	public String dn = null;

	public RelationshipExpression(String name, Object value) {
		// name= supervisor, value= cn=joe, ou=itim....
		super(name, value);
		init();
	}

	public RelationshipExpression(String name, String attribute, Object value) {
		// ex: supervisor, name, joe
		super(name, value); 
		this.attribute = attribute;
		init();
	}

	/**
	 * A chain of relationship names is walked in order, and the name is left empty.
	 */
	public RelationshipExpression(ArrayList elements, Object value) {
		// name = ""
		super("", value);
		this.elements = elements;
		init();
	}

	private void init() {
		this.cachedRelationshipResolver = new CachedRelationshipResolver();
		
		relationships.put(PARENT, "erparent"); 
		relationships.put(OWNER, "owner"); 
		relationships.put(ORGANIZATION, "erparent"); 
		relationships.put(SUPERVISOR, "ersupervisor"); 
		relationships.put(MANAGER, "manager"); 
		relationships.put(SPONSOR, "ersponsor"); 
		relationships.put(ADMINISTRATOR, "eradministrator"); 
		relationships.put(ROLE, "erroles"); 
		relationships.put(ACCOUNT, "dn");
		relationships.put(SERVICE, "erservice");
	}

	public boolean evaluate(EvaluationContext context)
			throws FilterEvaluationException {
		
		// The context must be a TIMEvaluationContext, or the cast throws ClassCastException.
		TIMEvaluationContext timCtx = (TIMEvaluationContext) context;
		DirectoryObjectEntity target = timCtx.getDirectoryObjectEntity();

		DirectoryObjectEntity prevTarget = null;

		Collection relatedObjects=null;
		// A single relationship given by name becomes a one-element chain.
		List relationShips = elements;
		if (elements==null) {
			relationShips = new ArrayList();
			relationShips.add(name);
		}
		
		HashMap relMap = new HashMap();
		
		// find the relationships in question
		int level = 1;
		int numRel = relationShips.size();

		// Walks the chain depth-first. At each level the first unused related object becomes the
		// next target and is removed from the cached collection, so a retry picks another.
		// Reaching the last level tests every related object for a match.
		while (level >= 1 && level <= numRel) {
			String relationshipName = String.valueOf(relationShips.get(level-1));
			
			// not all objects have the same relationships
			relatedObjects = (Collection) relMap.get(target);
			if (relatedObjects == null) {
				relatedObjects = findRelated(relationshipName, target);
				if (relatedObjects != null) {
					relMap.put(target, relatedObjects);
				}
			}
			
			// not every object has the same relationships
			// if there are no related objects, we need to go back to 
			// the previous level and try again.
			if (relatedObjects != null && !relatedObjects.isEmpty()) {
				Iterator itRel =  relatedObjects.iterator();
				
				// levels > 1 find the first relationship that matches
				// the relationship in question and use the object from there
				// to go to the next level.
				this.relatedObj = (DirectoryObjectEntity)itRel.next();
				if (this.relatedObj!=null) {
					if (level<numRel) {
						prevTarget = target;
						target = this.relatedObj;
						itRel.remove();
						level++;
					} else {
						Iterator relIt =  relatedObjects.iterator();
						// we've found the end of the search
						// is the value in question in the set of relatedObjects?
						while (relIt.hasNext()) {
							this.relatedObj = (DirectoryObjectEntity)relIt.next();
							if (foundMatch(this.relatedObj)) {
								return true;
							}
						}
						
						// if there's no match, last relationship didn't have a
						// match go back to the previous level and try another target
						target = prevTarget;
						level--;
					}
				} else {
					break; // get out and return false
				}	
			} else {
				// previous relationship didn't work out
				// go back and look at the previous relationship
				// with a different target
				level--;
				target = prevTarget;
			}
		}
		
		return false;
	}
	
	private boolean foundMatch(DirectoryObjectEntity entity) {
		if (entity==null) {
			return false;
		}
		
		String v=null;
		DirectoryObject dirObj = entity.getDirectoryObject();
		String val = null;

		// The attribute "name" compares against the object's name. Any other attribute matches
		// when any of its values, as a string, equals the value. A null attribute throws
		// NullPointerException.
		if (this.attribute.equals("name")) {
			val = dirObj.getName();
			return this.value.equals(val);
		}
		AttributeValue av = dirObj.getAttribute(this.attribute);
		if (av!=null) {
			Collection vals = av.getValues();
			if (vals!=null) {
				Iterator it = vals.iterator();
				while (it.hasNext()) {
					v = String.valueOf(it.next());
					if (this.value.equals(v)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	private Collection findRelated(String name, DirectoryObjectEntity target)
											throws FilterEvaluationException {
		try {
			Relationship r = cachedRelationshipResolver.getRelationship(target, name);
			Collection relatedObjects = r.evaluate();
			// An empty result becomes null, so callers treat it the same as having no
			// relationship. A null result is passed through unchanged.
			if ((relatedObjects==null)||(relatedObjects.size()!=0)) {
				return relatedObjects;
			}
		} catch (ModelIntegrityException mie) {
			// Model exceptions are rewrapped keeping only their messages.
			throw new FilterEvaluationException(mie.getMessage());
		} catch (ModelCommunicationException mce) {
			throw new FilterEvaluationException(mce.getMessage());
		}
		
		return null;
		
	}
	

	public String toString() {
		StringBuffer buff = new StringBuffer("(");
		
		// Prints the mapped LDAP attribute with the last related object's DN when one is known,
		// then the explicit dn. Otherwise it prints attribute=value. This also caches the DN into
		// dn.
		String relationshipAttr = (String) relationships.get(name);
		if (relatedObj!=null) {
			dn = relatedObj.getDistinguishedName().toString();
			buff.append(relationshipAttr + "=" + dn);
		} else if (this.dn!=null) {
			buff.append(relationshipAttr + "=" + this.dn);
		} else {
			buff.append(this.attribute + "=" + this.value);
		}
		
		buff.append(")");
		return buff.toString();
	}
}
