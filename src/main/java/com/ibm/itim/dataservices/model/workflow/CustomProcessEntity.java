/*
 * Wraps a CustomProcess directory object as an entity whose profile is looked up for the tenant
 * that owns the object's DN. It registers that profile once, when the class loads. getOrganization
 * resolves the containing organization through the "organization" relationship. When the wrapped
 * object has pending changes, update stamps a new GUID version. It does this by first copying the
 * stored definition into the recycle bin through versionDefinition, and only then writing the
 * changes with the superclass update.
 */
package com.ibm.itim.dataservices.model.workflow;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.util.EntityHelper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CustomProcessEntity extends DirectoryObjectEntity
{

  /**
   * Organization that contains this custom process entity.
   */
  public final static String ORGANIZATION = "organization";

  /* the tracing object */
  private static PDLogger trace = JLogUtil.getTraceLogger(CustomProcessEntity.class);

  /* the entry/exit tracing object, set by CustomProcessEntityEntryExit */
  public static PDLogger entryExitLogger;

  /**
   * Constructs a CustomProcessEntity object.
   * 
   * @param dirObj The CustomProcess object this entity wraps.
   */
  public CustomProcessEntity(CustomProcess dirObj)
  {
    // The tenant DN comes from the wrapped object's DN, so a custom process always gets the
    // CustomProcess profile registered for its own tenant.
    super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance()
        .getLayout().getNamingAuthority().getTenantDN(dirObj.getDistinguishedName()),
        CustomProcess.PROFILE_NAME), dirObj);
  }

  /**
   * Static initializer. Sets up entry/exit tracing and registers the custom
   * process profile in the profile locator.
   */
  static
  {
    // This runs before the profile is registered. The entry/exit aspect dereferences
    // CustomProcessEntity.entryExitLogger, so the field must be set before any advised method
    // runs.
    CustomProcessEntityEntryExit.initEntryExitLogger();
    // Registers the profile under the name "CustomProcess" for the object class
    // "erWorkflowDefinition", passing the custom process attribute name twice and an empty map.
    ProfileLocator.registerProfile(new ObjectProfile("CustomProcess",
        CustomProcess.PROFILE_NAME,
        "erWorkflowDefinition",
        CustomProcess.CUSTOM_PROCESS_ATTR_NAME,
        new HashMap(), CustomProcess.CUSTOM_PROCESS_ATTR_NAME));
  }

  /**
   * Retrieves the organization that contains this custom process.
   * 
   * @return The organization that contains this custom process.
   * @throws ModelCommunicationException
   * @throws ModelIntegrityException
   */
  public OrganizationEntity getOrganization()
      throws ModelCommunicationException, ModelIntegrityException
  {
    final String thisMethod = "getOrganization";
    // The relationship name and this entity's DN are inserted into both RELATIONSHIP_NOT_FOUND
    // errors below.
    Object[] msgElements =
    {
        ORGANIZATION, getDistinguishedName().toString()
    };

    Relationship organization;
    try
    {
      organization = getRelationship(ORGANIZATION);
      Collection causes = organization.evaluate();
      Iterator iter = causes.iterator();
      // Only the first evaluated result is used. An empty result throws OBJECT_NOT_FOUND instead
      // of returning null.
      if (iter.hasNext()) { return (OrganizationEntity) iter.next(); }
      throw new ModelIntegrityException(
          "com.ibm.itim.dataservices.model.OBJECT_NOT_FOUND");
    }
    catch (ObjectNotFoundException e)
    {
      // A missing relationship is logged as an error, while an InstantiationException below is
      // only traced at DEBUG_MIN. Both reach the caller as the same integrity exception.
      SystemLog.getInstance().logError(this, thisMethod, e.getMessageId());

      throw new ModelIntegrityException(
          "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", msgElements,
          null);
    }
    catch (InstantiationException e)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, e);

      throw new ModelIntegrityException(
          "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", msgElements,
          null);
    }
  }

  /**
   * @see com.ibm.itim.dataservices.model.DirectoryObjectEntity#update()
   */
  public void update() throws ModelCommunicationException, ObjectNotFoundException
  {
    // If the workflow has been modified, save the current definition into the recycle bin and give the workflow a new GUID version
    DirectoryObject dirObj = getDirectoryObject();

    // With no wrapped object, or with no pending changes, nothing is versioned or written.
    if (dirObj != null)
    {
      if (dirObj.getChanges() != null && dirObj.getChanges().size() > 0)
      {
        long newVersion = GUIDGenerator.gInstance().guid();
        AttributeValue attrVersion = new AttributeValue(
            CustomProcess.CUSTOM_PROCESS_ATTR_VERSION, Long.toString(newVersion));
        // This runs before the new version is set here and before super.update. The entry it looks
        // up by DN has therefore not yet received these changes.
        versionDefinition(attrVersion);
        dirObj.setAttribute(attrVersion);
        super.update();
      }
    }
  }

  /**
   * Looks up the stored entry and makes sure it has a version attribute. It then replaces that
   * entry's erglobalid with the new version and copies it to the recycle bin. A
   * ModelRemoveException is logged as fatal and rethrown as ObjectNotFoundException.
   */
  private void versionDefinition(AttributeValue newVersion)
      throws ModelCommunicationException, ObjectNotFoundException
  {
    try
    {
      DistinguishedName dn = getDistinguishedName();
      DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
      DirectoryObject dirObj = dirSearch.lookup(dn).getDirectoryObject();
      AttributeValue currVersion = dirObj.getAttribute(CustomProcess.CUSTOM_PROCESS_ATTR_VERSION);
      // An entry that was never versioned takes its own erglobalid as its version. For example,
      // erglobalid "123" gives version "123". With a new version of 456, the copy keeps version
      // "123", gets erglobalid "456", and is stored under the RDN "erglobalid=456".
      if (currVersion == null) {
        AttributeValue glid = dirObj.getAttribute("erglobalid");
        currVersion = new AttributeValue(CustomProcess.CUSTOM_PROCESS_ATTR_VERSION, glid.getString());
        dirObj.addAttribute(currVersion);
      }
      String rdnString = "erglobalid" + '=' + newVersion.getString();
      AttributeValue neew = new AttributeValue("erglobalid", newVersion.getString());
      dirObj.setAttribute(neew);
      EntityHelper.copyToRecycleBin(rdnString, dirObj);
    }
    catch (ModelRemoveException e)
    {
      SystemLog.getInstance().logFatal(this, "Unable to version workflow definition", e);
      throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", e);
    }
  }

}
