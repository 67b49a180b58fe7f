package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents a system user account. The roles and delegates of the user are
 * read from and written to the underlying SystemUser directory object.
 * 
 * @see AccountEntity
 */

public class SystemUserEntity extends AccountEntity {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$__TRC;
	private static PDLogger trace = JLogUtil.getTraceLogger(SystemUserEntity.class);
/**
	 * Collection to hold the delegates for this user
	 */
	private Collection delegates;

/**
	 * Cached result of isSystemAdmin; null until computed
	 */

	private Boolean systemAdmin;

    /**
     * Create the SystemUserEntity.
     * <BR>
     * 
     * @param user - the SystemUser object to use as the directory object
     *
     */
    public SystemUserEntity(SystemUser user)
    {
        // The profile is looked up under the tenant whose DN contains this user's DN.
        super(ProfileLocator.getProfileByName(
                        DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(user.getDistinguishedName()),
                        SystemUser.PROFILE_NAME), user);
    }

    // ----------------------------------------------------------------------------
    //                                  Relationship methods
    // -----------------------------------------------------------------------------

    /**
     * Retrieve the collection of roles to which the user belongs. Each role
     * distinguished name stored on the user is looked up as a SystemRoleEntity.
     *
     * @return collection of SystemRoleEntity objects. Collection is empty if the user belongs to no roles.
     * @throws ModelCommunicationException - an internal communication error occurred.
     * @throws ModelIntegrityException - RELATIONSHIP_NOT_FOUND - a role referenced by the user could not be found.
     */
    public Collection getRoles() throws ModelCommunicationException,
            ModelIntegrityException
    {
        String methodName = "getRoles";

        Collection out = null;
        // These are the message arguments for RELATIONSHIP_NOT_FOUND. They are built before the
        // try so the catch block can use them.
        Object[] objs = {"GROUP", this.getDistinguishedName().toString()};

        try
        {
            // retrieve the collection of roles to which this user belongs.

            AttributeValue av = getDirectoryObject().getAttribute("erroles");
            if (av != null)
            {
                Collection roles = av.getValues();
                SystemRoleSearch search = new SystemRoleSearch();
                if (roles != null)
                {
                    out = new Vector(roles.size());
                    Iterator roleNames = roles.iterator();
                    while(roleNames.hasNext())
                    {
                        // Each stored value is cast to String and parsed as a DN. One failed
                        // lookup aborts the whole call with ModelIntegrityException, so no partial
                        // list is returned.
                        out.add(search.lookup(new DistinguishedName((String)roleNames.next())));
                    }
                }
            }

            // A missing attribute or a null value set gives an empty Vector, so callers never
            // receive null.
            if (out == null)
            {
                out = new Vector(0);
            }
        }
        catch (ObjectNotFoundException nsoe)
        {
            SystemLog.getInstance().logError(this, methodName, nsoe.getMessageId());
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", objs, null);
        }

        return out;
    }

    /**
     * Add the user to a role.
     *
     * @param role - role to add the user to.
     * @throws ModelCommunicationException - an internal communication error occurred.
     * @throws ObjectNotFoundException - the user could not be updated.
     */
    public void addRole(SystemRoleEntity role)
            throws ModelCommunicationException, ObjectNotFoundException
    {
        SystemUser d = (SystemUser)getDirectoryObject();
        d.addRole(role.getDistinguishedName());
        update();
        // The cached admin flag is cleared only after update succeeds, so the next isSystemAdmin
        // call recomputes it from the new role list.
        systemAdmin = null;
    }

    /**
     * Remove the user from a role.
     *
     * @param role - role to remove the user from.
     * @throws ModelCommunicationException - an internal communication error occurred.
     * @throws ObjectNotFoundException - the user could not be updated.
     */
    public void removeRole(SystemRoleEntity role)
            throws ModelCommunicationException, ObjectNotFoundException
    {
        SystemUser d = (SystemUser)getDirectoryObject();
        d.removeRole(role.getDistinguishedName());
        update();
        systemAdmin = null;
    }

   /**
    * Get the delegates
    *
    * @return  Collection of Delegates
    */
    public Collection getDelegates()
    {
      // Delegates are read from the directory once. Later calls return the same collection, which
      // addDelegate, removeDelegate and updateDelegate change in place.
      if ( delegates == null)
      {
        delegates = getDelegatesFromAttributeValue();
      }

      return delegates;
    }


   /**
    * Add a delegate
    *
    * @param newDelegate - delegate being added
    */
    public void addDelegate(Delegate newDelegate)
       throws ModelCommunicationException, ObjectNotFoundException
    {
      if ( delegates == null)
      {
        delegates = getDelegates();
      }
      // The cached list is changed before the directory write, so if update throws, the cache
      // already holds the new delegate.
      delegates.add(newDelegate);

      //Add the attribute which contains the delegate to the directory object,
      //then update.

      DirectoryObject dirObj = getDirectoryObject();

      AttributeValue av = createAttributeFromDelegate ("erdelegate", newDelegate);
      dirObj.addAttribute(av);
      update();
    }

   /**
    * Remove a specified delegate.
    *
    * @param removeDelegate - delegate to remove
    * @return - true if the delegate was removed
    */
    public boolean removeDelegate(Delegate removeDelegate)
       throws ModelCommunicationException, ObjectNotFoundException
    {
      if ( delegates == null)
      {
        delegates = getDelegates();
      }
      if (delegates != null)
      {
        delegates.remove(removeDelegate);
      }

      //Remove the delegate from the directory object.

      DirectoryObject dirObj = getDirectoryObject();

      AttributeValue av = dirObj.getAttribute("erdelegate");
      Collection values = (av != null) ? av.getValues() : null;
      boolean removed = false;
      if (values != null)
      {
          Iterator iterator = av.getValues().iterator();
          while (iterator.hasNext())
          {
              String value = (String)iterator.next();
              Delegate del = new Delegate(value);
              // Stored strings are parsed into Delegate objects and compared with Delegate.equals,
              // not as raw text.
              if (del.equals(removeDelegate))
              {
                  values.remove(value);
                  removed = true;
              }
          }
      }
      // The directory is written only when some stored value matched. The return value reflects
      // that match, not whether the cached list held the delegate.
      if (removed)
      {
          av.setValue(values);
          dirObj.setAttribute(av);
          update();
      }

      return removed;
    }

        /**
        * Update a specified delegate.
        *
        * @param oldVersion - old delegate value
        * @param newVersion - new delegate value
        */
    public void updateDelegate(Delegate oldVersion, Delegate newVersion)
       throws ModelCommunicationException, ObjectNotFoundException
    {
      if ( delegates == null)
      {
        delegates = getDelegates();
      }
      if (delegates != null)
      {
        delegates.remove(oldVersion);
        delegates.add(newVersion);
      }

      //Replace the old delegate with the new one in the directory object.

      DirectoryObject dirObj = getDirectoryObject();

      AttributeValue av = dirObj.getAttribute("erdelegate");
      Collection values = (av != null) ? av.getValues() : null;
      boolean removed = false;
      if (values != null)
      {
          Iterator iterator = av.getValues().iterator();
          while (iterator.hasNext())
          {
              String value = (String)iterator.next();
              Delegate del = new Delegate(value);
              // Each stored value equal to oldVersion triggers removal of an attribute built from
              // oldVersion itself, not from the stored string.
              if (del.equals(oldVersion))
              {
                  AttributeValue oldAttributeValue = createAttributeFromDelegate ("erdelegate", oldVersion);
                  dirObj.removeAttribute (oldAttributeValue);
              }
          }
      }

      // The new value is added whether or not any stored value matched oldVersion.
      AttributeValue newAttributeValue = createAttributeFromDelegate ("erdelegate", newVersion);
      dirObj.addAttribute(newAttributeValue);
      update();
    }

    /**
     * Set the isDelegated state - true (i.e. this user is a Delegate) or false (i.e. the user is not a delegate)
     *
     * @param val - the isDelegated state
     */
    public void setIsDelegated(boolean val)
        throws ModelCommunicationException, ObjectNotFoundException
    {
      //Set the "erisdelegated" attribute on the directory object,
      //updating only when the value changes.

      DirectoryObject dirObj = getDirectoryObject();

      AttributeValue av = dirObj.getAttribute("erisdelegated");
      // A missing attribute is always created and written, even for false. An existing one is
      // written only when its value changes.
      if (av == null)
      {
          av = new AttributeValue ("erisdelegated", val);
          dirObj.setAttribute(av);
          update();
      }
      else if (av.getBoolean () != val)
      {
          av.setBoolean(val);
          dirObj.setAttribute(av);
          update();
      }
    }

    /**
    * Get whether the SystemUserEntity is a SystemAdmin. The result is cached
    * until the roles are changed by addRole or removeRole.
    *
    * @return  boolean indicating whether the SystemUserEntity is a SystemAdmin
    */

    public boolean isSystemAdmin()
        throws ModelCommunicationException, ModelIntegrityException
    {
        if (systemAdmin == null)
        {
            systemAdmin = new Boolean (false);
            Collection systemRoles = getRoles();

            Iterator rolesIterator = systemRoles.iterator();
            while (rolesIterator.hasNext())
            {
                SystemRoleEntity sysRoleEntity = (SystemRoleEntity)rolesIterator.next();
                SystemRole sysRole = (SystemRole)sysRoleEntity.getDirectoryObject();
                // category 3 marks an administrator role
                if (sysRole.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY)
                {
                   systemAdmin = new Boolean (true);
                   // One administrator role is enough, so the remaining roles are not examined.
                   break;
                }
            }//iterator on roles
        }

      return (systemAdmin.booleanValue());
    }

    /**
     * Builds one Delegate per stored "erdelegate" string. Returns an empty Vector, never null,
     * when the attribute or its values are absent.
     */
    private Collection getDelegatesFromAttributeValue()
    {
        Collection out = null;

        DirectoryObject dirObj = getDirectoryObject();
        AttributeValue av = dirObj.getAttribute("erdelegate");
        if (av != null && av.getValues() != null)
        {
            out = new Vector(av.getValues().size());
            Iterator it = av.getValues().iterator();
            while(it.hasNext())
            {
                String formattedString = (String)it.next();
                Delegate delegate = new Delegate(formattedString);
                out.add(delegate);
            }
        }
        if (out == null)
        {
            out = new Vector(0);
        }

        return out;
    }

    private AttributeValue createAttributeFromDelegate (String attrName, Delegate delegate)
    {
      AttributeValue attribute = new AttributeValue();
      // The name is lowercased before use. A null delegate yields a named attribute with no
      // values.
      attribute.setName(attrName.toLowerCase ());
      if (delegate != null)
      {
        String delegateValue = delegate.toString();
        attribute.addValue(delegateValue);
      }

      return (attribute);
    }
}
