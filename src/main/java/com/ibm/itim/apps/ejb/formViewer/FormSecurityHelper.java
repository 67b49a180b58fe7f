package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <P>FormSecurityHelper is utility class that provides a few methods for
 * performing security checks.</P> 
 *
 */
public class FormSecurityHelper 
{
    public static final String OBJECT_PROFILE = "object_profile";
	public static final String PROFILE_NAME = "erobjectprofilename";
    
    // the following values when set in the attribute rights map will override 
	// normal attribute permissions.
    public static final String OVERRIDE_ACL = "overrideACL";
    public static final String READ_ONLY_ALL = "readOnlyAll";
    public static final String READ_WRITE_ALL = "readWriteAll";

	/**
	 * Applies the ACL information from the AttributeRights map to the 
	 * field. Does not apply security directly from the ITIM policy.
	 * Instead uses the ITIM calculated policy to determine if the field
	 * is readonly etc.
	 * @param fe the field 
	 * @param attributeRights the ACL information for the fields
	 */
    public void applyACL(FormElement fe,
						FormContent fc,
						String attributeName,
						Map attributeRights,
						Map attributeMapping)
    {
		if (attributeRights != null) {
			// overrideACL flag is set to readonly, marked field as read only and skip further processing. 
			String overrideACL = (String) attributeRights.get(OVERRIDE_ACL);
			if (overrideACL != null && overrideACL.equals(READ_ONLY_ALL)) {
				this.setReadOnly(fc);
			}
			// overrideACL flag is set to readwrite, skip further processing. 
			else if (overrideACL != null && overrideACL.equals(READ_WRITE_ALL)) {
			}
			// Apply attribute/object class specific rights. 
			else {
				String accessRight = (String) attributeRights.get(attributeName);
				// Use ITIM calculated rights, to apply the ACL policy.
				if (accessRight != null) {
				    applyAccessRight(fe, fc, accessRight);
				}
				else {
					// Determine if there is a mapping from this schema attribute name
					// to a rendered attribute.  This is needed mostly for cases where inherited 
					// attributes are being added to objects.  The user does not have direct 
					// rights to those attributes in the object, but the object implicitly has them.
					String mappedAttribute = getMappedAttributeName(attributeMapping, attributeName);
					accessRight = (String) attributeRights.get(mappedAttribute);
					if (accessRight != null ) {
						applyAccessRight(fe, fc, accessRight);
					}
					// There is no specific rights information suitable for mapping, so this field
					// should be set to 'readonly'
					else {
						// A missing right only clears the writeable flag on the element;
						// setReadOnly on the content is not called here.
						fe.setIsReadWriteable(false);
					}					
				}
			}
			
			// check to see if there are any hard-coded exceptions
			exceptionalFieldVisibilityHandler(attributeName, fe, fc);
		}
    }
    
	/**
	 * Update the field according to the provided access right.
	 */
    public void applyAccessRight( FormElement fe,
    							  FormContent fc,
    							  String accessRight ) {
	    // Apply the rights as found in the map provided by ITIM
		if (accessRight.equalsIgnoreCase("r") || accessRight.equals("")) {
			// Set access read-only
		    setReadOnly(fc);
		}
		else if (accessRight.equalsIgnoreCase("w")) {
			// Set access to write-only
		    setWriteOnly(fc);
		}
    	else if (accessRight.equalsIgnoreCase("rfiField")) {
    		// Set field as a RFI field
    		setRFIField(fe);
    	}
    }

	/**
	 * Use this to return an attribute name that the call can use to query the attributeRights 
	 * map for ITIM calculated entitlements.  This is used to lookup permissions for attributes
	 * that do not have mappings directly on the current form, but those may exist on the BASE
	 * entity.  
	 *
	 * We expect that use of this method will only be needed in cases where customized and inherited
	 * attributes are being modified.
	 *
	 * @param attributeMapping is a map where the key is a rendered attribute name, and the 
	 * value is a base entity attribute from which the rendered attribute has been derived.
	 * @param attributeName returns the name of the form attribute or the derived name of 
	 * the implicitly extended attribute.
	 */
	public String getMappedAttributeName(Map attributeMapping, String attributeName)  
	{
		// Returns null only when the mapping is null; otherwise an unmapped name maps to itself.
		String mappedAttributeName = null;
		if (attributeMapping != null) {
			mappedAttributeName = (String) attributeMapping.get(attributeName);
			if (mappedAttributeName == null) {
				mappedAttributeName = attributeName;
			}
		}
		return mappedAttributeName;
	}
	
    /**
     * Mark field as readonly, by updating the supplied FormContent object.
     *
     * @param fc
     */
    public void setReadOnly(FormContent fc)	{
	    fc.setReadOnly(true);
    }
    
	/**
	 * Mark field as writeonly, by updating the supplied FormContent object.
	 *
	 * @param fc
	 */
    public void setWriteOnly(FormContent fc) {
	    fc.setWriteOnly(true);
    }
    
	/**
	 * Set the visibility of the field by updating the supplied FormElement object.
	 *
	 * @param fe
	 */
    public void setVisible(FormElement fe, boolean isVisible) {
		fe.setIsVisible(isVisible);
    }
    
    /**
     * Mark field as RFI Field
     * 
     * @param fe
     */
    public void setRFIField(FormElement fe) {
    	fe.setIsRFIField(true);
    }
    
	/**
	 *  Test attribute rights to see if attribute is writeable.
	 *
	 * @param attribute
	 * @param attributePermissions
	 */
	public static boolean isWriteable(String attribute, Map attributePermissions) {
		// Any right containing 'w', such as "w" or "rw", counts as writeable. A null permissions
		// map throws NullPointerException.
		String aRight = (String) attributePermissions.get(attribute);
		if (aRight != null && aRight.indexOf('w') != -1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Get rights (calculated by ITIM) to determine which privileges are
	 * available for adding an object of the given custom class.
	 *
	 */
	public static Map getAttributePermissionsToAdd(DistinguishedName userDN, DirectoryObjectEntity targetEntity, String customClass, String operation) 
	throws RemoteException, AppProcessingException, EnroleAuthorizationException
	{
		   Map attributePermissions = new HashMap();

		try {
			AccessAuthority accessAuthority = new AccessAuthority();
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(userDN);

			// based on the system user, target entity and operation, determine if the operation can be allowed against this particular class

			if (accessAuthority.isClassOperationAllowed(sysUser, targetEntity, customClass, operation)) {
				attributePermissions = accessAuthority.getOperationsAllowedForAttributes(sysUser, targetEntity, customClass);
			}
			else {
				attributePermissions = new HashMap();
			}
			return attributePermissions;
		}
		catch (ModelCommunicationException mce) {
			SystemLog.getInstance().logError("com.ibm.itim.security", mce.getMessage());
			throw new AppProcessingException(mce.getMessage());
		}
		catch (ObjectNotFoundException onfe) {
			SystemLog.getInstance().logError("com.ibm.itim.security", "Exception: [" + onfe.getClass().getName() + "] " + onfe.getMessage(), onfe);
			throw new AppProcessingException(onfe.getMessage());
		}
		catch (ModelIntegrityException mie) {
			SystemLog.getInstance().logError("com.ibm.itim.security", "Exception: [" + mie.getClass().getName() + "] " + mie.getMessage(), mie);
			throw new AppProcessingException(mie.getMessage());
		}
	}

	/**
	 * Get rights (calculated by ITIM) to modify each field on the form.
	 * 
	 */
		public static Map getAttributePermissionsToModify(DistinguishedName userDN, DirectoryObjectEntity targetEntity, String operation) 
		throws RemoteException, AppProcessingException, EnroleAuthorizationException
		{
			Map attributePermissions = new HashMap();

			try {
				AccessAuthority accessAuthority = new AccessAuthority();
				SystemUserSearch sysUserSearch = new SystemUserSearch();
				SystemUserEntity sysUser = sysUserSearch.lookup(userDN);
		
				// based on the system user, target entity and operation, determine if the operation can be allowed against this particular class
		
				if (accessAuthority.isClassOperationAllowed(sysUser, targetEntity, operation)) {
					attributePermissions = accessAuthority.getOperationsAllowedForAttributes(sysUser, targetEntity);
				}
				else {
				    // if the system user does not have the requested permissions 
					// then see if they have reader rights, and if so set all attributes to read-only. 
					attributePermissions = accessAuthority.getOperationsAllowedForAttributes(sysUser, targetEntity);
					if (someAttributesAreReadable(attributePermissions)) {
							attributePermissions = overrideReadWrite(attributePermissions);
					}
					else {
						attributePermissions = new HashMap();
					}
				}
				return attributePermissions;
			}
			catch (ModelCommunicationException mce) {
				SystemLog.getInstance().logError("com.ibm.itim.security", mce.getMessage());
				throw new AppProcessingException(mce.getMessage());
			}
			catch (ObjectNotFoundException onfe) {
				SystemLog.getInstance().logError("com.ibm.itim.security", "Exception: [" + onfe.getClass().getName() + "] " + onfe.getMessage(), onfe);
				throw new AppProcessingException(onfe.getMessage());
			}
			catch (ModelIntegrityException mie) {
				SystemLog.getInstance().logError("com.ibm.itim.security", "Exception: [" + mie.getClass().getName() + "] " + mie.getMessage(), mie);
				throw new AppProcessingException(mie.getMessage());
			}
		}
	
		/**
		 * Determine whether any attribute has a readable ("r" or "rw") right.
		 * @param attrRights
		 * @return true if at least one attribute is readable
		 */
		public static boolean someAttributesAreReadable(Map attrRights) {
			boolean result = false;
			try {
				// A null value in the map throws inside the loop, is caught, and yields false.
				if ((attrRights == null) || (attrRights.size() == 0)) {
					result = false;
				}
				else {
					Set keySet = attrRights.keySet();
					Iterator it = keySet.iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String accessRight = (String)attrRights.get(key);
						if (accessRight.equals("r") || accessRight.equals("rw")) {
							result = true;
							break;
						}
					}
				}
			}
			catch (Exception e) {
				result = false;
			}
			return result;
		}
		
		/**
		 * Determing through the attribute security information provided if all
		 * attributes on a form should be readonly.  This can be used as a shortcut
		 * way of setting the cue based on GENERIC_FORM_CUE_READ_ONLY
		 * @param attrRights
		 * @return true if no attribute is writeable or an RFI field
		 */
		public static boolean allAttributesAreReadOnly(Map attrRights)
		{
			// An empty or null map counts as all read-only. The catch keeps whatever result had
			// been reached, so a null value ends the scan at that point.
			boolean result = true;
			try {
				if ((attrRights != null) && (attrRights.size() != 0)) {
					
					Set keySet = attrRights.keySet();
					Iterator it = keySet.iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String accessRight = (String)attrRights.get(key);
						// A right of "rfiField" is matched case-insensitively; "rw" and "w" are
						// matched exactly.
						if(accessRight.equals("rw") || accessRight.equals("w") || "rfiField".equalsIgnoreCase(accessRight)) {
							result = false;
							break;
						}	
					}
				}
			}
			catch (Exception e) {
				
			}
			return result;
		}
		
			/**
			 * Reduce the given rights to read-only: "r" is kept, "rw" becomes "r",
			 * all other rights are dropped.
			 * 
			 * @param attrRights
			 * @return the read-only permissions
			 */
			
		public static Map overrideReadWrite(Map attrRights) {
			Map readOnlyPermissions = new HashMap();
			try {
				if ((attrRights != null) && (attrRights.size() != 0)) {
					Set keySet = attrRights.keySet();
					Iterator it = keySet.iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String accessRight = (String)attrRights.get(key);
						// For example, {a:"r", b:"rw", c:"w"} gives {a:"r", b:"r"}. A null value
						// stops the scan, and the entries copied so far are returned.
						if (accessRight.equals("r")) {
							readOnlyPermissions.put(key, accessRight);
						}
						else if (accessRight.equals("rw")) {
							readOnlyPermissions.put(key, "r");
						}
					}
				}
			}
			catch (Exception e) {
			}
			return readOnlyPermissions;
		}		
		
		/**
		 * Build a permissions map that gives every field in attributeValues
		 * the same permission.
		 *
		 * @param attributeValues Map of fields
		 * @param permission the permission to assign to each field
		 * @return attributePermissions Map of permisions for each field
		 */
		   
		public static Map getPermissions(Map attributeValues, String permission) {
				// Hashtable rejects null, so a null permission throws NullPointerException when
				// any key is present.
				Map attributePermissions = new Hashtable();
				
				if (attributeValues != null) {
					Set attributeSet = attributeValues.keySet();
					Iterator ite = attributeSet.iterator();
		
					while (ite.hasNext()) {
						String attributeName = (String) ite.next();
						attributePermissions.put(attributeName, permission);
					}
				}
		
				return attributePermissions;
			}
	
	/**
	 * expliictly sets permisions on some objectClass attributes.
	 * @param attributeName
	 * @param fe
	 * @param fc
	 */
	public void exceptionalFieldVisibilityHandler(String attributeName, FormElement fe, FormContent fc)	{
		
		if (attributeName.equals(OBJECT_PROFILE)) {
			// force the display of the object profile field to be readonly.
			setReadOnly(fc);
		}

		if (attributeName.equals(PROFILE_NAME)) {
			// force the attribute not be displayed
			fc.setValue(PROFILE_NAME);
			setVisible(fe, false);
		}

	}
	
}
