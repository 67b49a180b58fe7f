/*
 * Exposes a directory object to the FESI script engine as a set of named properties. Reads return
 * an attribute's values as strings or, failing that, a relationship's participants as further
 * wrappers. Writes convert script and Java values into attribute values set on the wrapped object.
 * Each constructor records the object, its entity when one can be found, and the DN and name
 * strings in public fields. The entity is what makes relationship names visible; without it only
 * attributes are listed or read, and pending changes are reported one value per operation.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.log.PDLogger;

import FESI.jslib.JSException;
import FESI.jslib.JSObject;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.fesiextensions.CustomJSException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DirectoryObjectWrapper extends ObjectWrapper {
	public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$__TRC;
	
	private DirectoryObject directoryObject;
	/**
	 * Null when the object has no DN or the entity lookup fails; every relationship path checks it
	 * before use.
	 */
	private DirectoryObjectEntity directoryObjectEntity;
	
	/**
	 * Filled only by the constructors; nothing in this class updates them after a property is set
	 * or removed.
	 */
	public String dn;
	public String name;
	
	/**
	 * With everything null, every read returns an empty array and every write or removal is
	 * ignored.
	 */
	public DirectoryObjectWrapper() {
		super();
		directoryObject = null;
		directoryObjectEntity = null;
		dn = null;
		name = null;
	}
		
	public DirectoryObjectWrapper(DirectoryObject directoryObject) {
		super(directoryObject);
		directoryObjectEntity = null;
		this.directoryObject = directoryObject;
	    if (directoryObject != null) {
	        DistinguishedName dn = directoryObject.getDistinguishedName();
	        if (dn != null) {
				// The entity lookup is only tried when a DN exists; a ModelIntegrityException
				// leaves the entity null, which hides relationships but keeps attributes readable
				// and writable.
				try {
					directoryObjectEntity = DirectoryObjectEntity.getEntity(directoryObject);
				} catch (ModelIntegrityException e) {
					// No entity for DirectoryObject
				}
	            this.dn = dn.getAsString();
			}
			name = directoryObject.getName();
	    }
	}
	
	public DirectoryObjectWrapper(DirectoryObjectEntity directoryObjectEntity) {
		// The super call must come first, so the null check is repeated inline; a null entity
		// leaves this class's fields null.
		super(directoryObjectEntity != null ? directoryObjectEntity.getDirectoryObject() : null);
		if (directoryObjectEntity != null) {
		    this.directoryObject = directoryObjectEntity.getDirectoryObject();
		    this.directoryObjectEntity = directoryObjectEntity;
			DistinguishedName dn = directoryObjectEntity.getDistinguishedName();
			if (dn != null) {
			    this.dn = dn.getAsString();
			}
			if (this.directoryObject != null) {
			    name = this.directoryObject.getName();
			}
		}
	}
	
	//** Properties
	public String[] getPropertyNames() throws JSException {
		// Attribute names come first, then relationship names, in one array sized for both; a null
		// attribute entry still takes its slot and leaves it null. Example: attributes cn and sn
		// plus one supported relationship give three names, with the relationship at index 2. With
		// no wrapped object the result is an empty array, never null.
		String[] propertyNames = null;
		if (directoryObject != null) {
			try {
				Collection directoryObjectProperties = null;
				AttributeValues attributeValues = directoryObject.getAttributes();
				if (attributeValues == null) {
					directoryObjectProperties = new Vector();
				} else {
					directoryObjectProperties = attributeValues.values();
				}
				Collection directoryObjectRelationships = null;
				if (directoryObjectEntity == null) {
					directoryObjectRelationships = new Vector();
				} else {
					directoryObjectRelationships = directoryObjectEntity.getSupportedRelationships();
					if (directoryObjectRelationships == null) {
						directoryObjectRelationships = new Vector();
					}
				}
				propertyNames = new String[directoryObjectProperties.size() + directoryObjectRelationships.size()];
				int i = 0;
				for (Iterator iterator = directoryObjectProperties.iterator(); iterator.hasNext();) {
					AttributeValue attributeValue = (AttributeValue)iterator.next();
					if (attributeValue != null) {
					    propertyNames[i] = attributeValue.getName();
					}
					i++;
				}
				for (Iterator iterator = directoryObjectRelationships.iterator(); iterator.hasNext();) {
					// Supported relationships are read as plain name strings.
					propertyNames[i++] = (String)iterator.next();
				}				
			} catch (ObjectNotFoundException e) {
				throw new CustomJSException(e.getMessageId(), e);
			} catch (ModelIntegrityException e) {
				throw new CustomJSException(e.getMessageId(), e);
			}
		}
		if (propertyNames == null) {
			propertyNames = new String[0];
		}
		return propertyNames;
	}
	
	public Object[] getProperty(String propertyName) throws JSException {
		// Attributes win over relationships: a relationship of the same name is consulted only
		// when no attribute is found. A missing relationship counts as absent, while integrity and
		// instantiation failures become script exceptions. The result is never null.
		Object[] propertyValues = null;
		if (directoryObject != null) {
			AttributeValue attributeValue = directoryObject.getAttribute(propertyName);
			if (attributeValue != null) {
			    propertyValues = getAttributeValue(attributeValue);
			}
		}
		if (propertyValues == null) {
			if (directoryObjectEntity != null) {
				try {
					Relationship relationship = directoryObjectEntity.getRelationship(propertyName);
					if (relationship != null) {
					    propertyValues = getRelationship(relationship);
					}
				} catch (ObjectNotFoundException e) {
					// Relationship not found
				} catch (ModelIntegrityException e) {
					throw new CustomJSException(e.getMessageId(), e);
				} catch (InstantiationException e) {
					throw new CustomJSException("com.ibm.itim.dataservices.model.METADATA_INSTANTIATION_ERROR", e);
				}
			}
		}
		if (propertyValues == null) {
			propertyValues = new Object[0];
		}
		return propertyValues;
	}
		
	public void setProperty(String propertyName, Collection attributeValues) {
		AttributeValue attributeValue = new AttributeValue(propertyName, attributeValues);
		setProperty(attributeValue);
	}

	public void setProperty(String propertyName, Date attributeValue) {
		AttributeValue attValue = new AttributeValue(propertyName, attributeValue);
		setProperty(attValue);
	}
	
	public void setProperty(String propertyName, Map attributeValues) {
    	AttributeValue attribute = new AttributeValue(propertyName, attributeValues);
    	setProperty(attribute);		
	}
	
	public void setProperty(String propertyName, Object attributeValue) {
		AttributeValue attribute;
		
		// Picks a typed overload by runtime type in the order written; a null value is stored as a
		// null attribute value, and any type not matched below goes straight into an
		// AttributeValue.
		if (attributeValue == null) {
			attribute = new AttributeValue(propertyName, attributeValue);
			setProperty(attribute);
		} else if (attributeValue instanceof Boolean) {
			boolean b = ((Boolean)attributeValue);
			setProperty(propertyName, b);
		} else if (attributeValue instanceof Collection) {
			setProperty(propertyName, (Collection)attributeValue);
		} else if (attributeValue instanceof Date) {
			setProperty(propertyName, (Date)attributeValue);
		} else if (attributeValue instanceof JSObject) {
			// A JSException while reading slots abandons the write, since the attribute is only
			// set after the loop finishes.
			try {
				Vector values = null;
				Object firstElement = null;
				boolean continueLoop = true;
				int i = 0;
				// Read the script array slot by slot until an empty slot is hit
				while (continueLoop) {
					// A null slot ends the read, so a script array with a null in the middle is
					// cut short at that point; an empty array leaves values null and nothing is
					// set.
					Object jso = ((JSObject)attributeValue).getSlot(i);
					if (jso == null) {
						continueLoop = false;
					} else {
						// Element zero alone decides below whether the collected values are
						// treated as bytes.
						if (i == 0) {
							firstElement = jso;
						}
						if (values == null) {
							values = new Vector();
						}
						// Wrappers of anything other than a role are stored as the wrapper objects
						// themselves.
						if (jso instanceof DirectoryObjectWrapper) {
							DirectoryObjectEntity e = ((DirectoryObjectWrapper)jso).getDirectoryObjectEntity();
							// A wrapped role is collected as its DN string.
							if (e instanceof RoleEntity) {
								RoleEntity role = (RoleEntity)e;
								String dn = role.getDistinguishedName().getAsString();
								values.add(dn);
							} else {
								values.add(jso);
							}
						} else {
							values.add(jso);
						}
					}		
					i++;
				}
				
				// A Byte first element turns the values into a byte[]; for example slots holding
				// 1, 2 and 3 become a three-byte value. Any other first element stores the Vector
				// as a multi-valued attribute.
				if ((values != null) && (values.size() > 0) && (firstElement != null)) {
					if (firstElement instanceof Byte) {
						byte[] bytes = new byte[values.size()];
						for (int j = 0; j < bytes.length; j++) {
							Byte b = (Byte)values.get(j);
							if (b != null) {
								bytes[j] = b.byteValue();
							}
						}
						setProperty(propertyName, bytes);
					} else {
						AttributeValue attValue = new AttributeValue(propertyName, values);
						setProperty(attValue);
					}
				}
			} catch (JSException e) {

			}
		} else if (attributeValue instanceof Map) {
			setProperty(propertyName, (Map)attributeValue);
		} else if (attributeValue instanceof Number) {
			// Any Number is narrowed to an int, so 3.7 is stored as 3 and a long outside the int
			// range wraps.
			int i = ((Number)attributeValue).intValue();
			setProperty(propertyName, i);
		} else if (attributeValue.getClass().isArray()) {
			// Only element zero is inspected to pick the element type; an empty array is stored as
			// it is.
			Object firstElement = Array.getLength(attributeValue) > 0 ? Array.get(attributeValue, 0) : null;
			if ((firstElement != null) && (firstElement instanceof Byte)) {
				byte[] bytes = new byte[Array.getLength(attributeValue)];
				for (int j = 0; j < bytes.length; j++) {
					// Array.getByte reads each element as a byte from the primitive or boxed
					// array.
					bytes[j] = Array.getByte(attributeValue, j);
				}
				setProperty(propertyName, bytes);
			} else {
				AttributeValue attValue = new AttributeValue(propertyName, attributeValue);
				setProperty(attValue);
			}
		} else {
			attribute = new AttributeValue(propertyName, attributeValue);
			setProperty(attribute);
		}
	}
	
	public void setProperty(String propertyName, boolean attributeValue) {
		AttributeValue attribute = new AttributeValue(propertyName, attributeValue);
		setProperty(attribute);
	}
		
	public void setProperty(String propertyName, int attributeValue) {
		AttributeValue attribute = new AttributeValue(propertyName, attributeValue);
		setProperty(attribute);
	}
		
	public void setProperty(String propertyName, byte[] attributeValue) {
		AttributeValue attribute = new AttributeValue(propertyName, attributeValue);
		setProperty(attribute);
	}
		
	public void setProperty(String propertyName, char attributeValue) {
		// A char is stored as a one-character string.
		AttributeValue attribute = new AttributeValue(propertyName, String.valueOf(attributeValue));
		setProperty(attribute);
	}
	
	public void removeProperty(String propertyName) {
		// Removal is ignored when no object is wrapped.
		if (directoryObject != null) {
			directoryObject.removeAttribute(propertyName);
		}
	}
	
	public AttributeChangeOperationWrapper[] getChanges() {
		// Wraps each split operation in iteration order; the result is never null and is empty
		// when there is no object or no changes.
		AttributeChangeOperationWrapper[] attributeChangeOperations = null;
		Collection changeOperations = getAttributeChangeOperations();
		if (changeOperations != null) {
			attributeChangeOperations = new AttributeChangeOperationWrapper[changeOperations.size()];
			Iterator iterator = changeOperations.iterator();
			if (iterator != null) {
				int i = 0;
				while (iterator.hasNext()) {
					AttributeChangeOperation changeOperation = (AttributeChangeOperation)iterator.next();
				    attributeChangeOperations[i++] = new AttributeChangeOperationWrapper(changeOperation);
				}
			}
		}
		if (attributeChangeOperations == null) {
			attributeChangeOperations = new AttributeChangeOperationWrapper[0];
		}
		return attributeChangeOperations;
	}

	private String[] getAttributeValue(AttributeValue attributeValue) {
		// Each value becomes a string: byte[] values are decoded with the platform default
		// charset, others use toString, and null values leave null slots at their position.
		String[] propertyValues = null;
		if (attributeValue != null) {
			Collection attributeValues = attributeValue.getValues();
			if (attributeValues != null) {
				propertyValues = new String[attributeValues.size()];
				Iterator iterator = attributeValues.iterator();
				if (iterator != null) {
					int i = 0;
					while (iterator.hasNext()) {
						Object obj = iterator.next();
						if (obj != null) {
							if (obj instanceof byte[]) {
							    propertyValues[i] = new String((byte[])obj);
							} else {
						        propertyValues[i] = obj.toString();
							}
						}
						i++;
					}
				}				
			}
		}
		if (propertyValues == null) {
			propertyValues = new String[0];
		}
		return propertyValues;
	}

	private DirectoryObjectWrapper[] getRelationship(Relationship relationship) throws JSException {
		// Evaluates the relationship and wraps each participant through the entity constructor, so
		// participants carry their own DN, name and relationships. Null participants leave null
		// slots. Communication and integrity failures are rethrown as script exceptions with the
		// model's message id.
		DirectoryObjectWrapper[] directoryObjectWrappers = null;
		if (relationship != null) {
			try {
				Collection relationshipParticipants = relationship.evaluate();
				if (relationshipParticipants != null) {
					directoryObjectWrappers = new DirectoryObjectWrapper[relationshipParticipants.size()];
					Iterator iterator = relationshipParticipants.iterator();
					if (iterator != null) {
						int i = 0;
						while (iterator.hasNext()) {
							DirectoryObjectEntity directoryObjectEntity = (DirectoryObjectEntity)iterator.next();
							if (directoryObjectEntity != null) {
								directoryObjectWrappers[i] = new DirectoryObjectWrapper(directoryObjectEntity);
							}
							i++;
						}
					}	
				}
			} catch (ModelCommunicationException e) {
				throw new CustomJSException(e.getMessageId(), e);
			} catch (ModelIntegrityException e) {
				throw new CustomJSException(e.getMessageId(), e);
			}
		}
		if (directoryObjectWrappers == null) {
			directoryObjectWrappers = new DirectoryObjectWrapper[0];
		}
		return directoryObjectWrappers;
	}
	
	private void setProperty(AttributeValue attributeValue) {
		// Every public setter ends here; with no wrapped object the write is dropped without
		// error.
		if (directoryObject != null) {
			directoryObject.setAttribute(attributeValue);
		}
	}
		
	// Splits multi-valued change operations into one operation per value
	private Collection getAttributeChangeOperations() {
		// Single-value operations pass through unchanged; others are rebuilt per value with the
		// same modification action, so an add of three values yields three one-value adds. Null
		// operations, null change data, empty change data and null values are all dropped.
		Collection attributeChangeOperations = new Vector();
		if (directoryObject != null) {
			AttributeChanges changes = directoryObject.getChanges();
			if (changes != null) {
				AttributeChangeIterator iterator = changes.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						AttributeChangeOperation operation = iterator.next();
						if (operation != null) {
							Collection changeData = operation.getChangeData();
							if (changeData != null) {
								if (changeData.size() == 1) {
									attributeChangeOperations.add(operation);
								} else {
									Iterator iter = changeData.iterator();
									if (iter != null) {
										int modificationAction = operation.getModificationAction();
										while (iter.hasNext()) {
											AttributeValue value = (AttributeValue)iter.next();
											if (value != null) {
												AttributeChangeOperation newOperation = new AttributeChangeOperation();
												newOperation.setModificationAction(modificationAction);				
												Vector newChangeData = new Vector();
												newChangeData.add(value);
												newOperation.setChangeData(newChangeData);
												attributeChangeOperations.add(newOperation);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return attributeChangeOperations;
	}
	
	/**
	 * Gives subclasses the underlying object for operations this wrapper does not expose to
	 * scripts.
	 */
	protected DirectoryObject getDirectoryObject() {
		return directoryObject;
	}
	
	/**
	 * Also read from other wrappers when a script array is written, to detect roles and store
	 * their DN.
	 */
	protected DirectoryObjectEntity getDirectoryObjectEntity() {
		return directoryObjectEntity;
	}
		
	//** End Properties
	
}
