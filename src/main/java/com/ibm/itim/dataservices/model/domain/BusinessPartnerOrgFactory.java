package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.util.AttributeMapper;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Builds and stores business partner organizations in LDAP, with entry and exit tracing woven
 * around both create methods.
 */
public class BusinessPartnerOrgFactory
{
  // Trace logger assigned by the entry/exit trace aspect
  public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$__TRC;
  /**
   * Static join point descriptions, built once so each call only has to add the runtime arguments.
   */
  private static final JoinPoint.StaticPart createFromContainerStaticPart;
  private static final JoinPoint.StaticPart createFromContextStaticPart;

  // Describe the traced join points and initialize the trace logger
  static
  {
    // Any failure here is rethrown unchanged, so a missing class or a trace setup error stops the
    // class from loading.
    try
    {
      Factory factory = new Factory("BusinessPartnerOrgFactory.java",
                                    Class.forName("com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgFactory"));
      createFromContainerStaticPart = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg:-logicalContext:bpo:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity-"),
          67);
      createFromContextStaticPart = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.BusinessPartnerOrg:-logicalContext:bpo:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity-"),
          101);
      BusinessPartnerOrgFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactory$__TRC();
    }
    catch (Throwable throwable)
    {
      throw rethrowUnchecked(throwable);
    }
  }

  public BusinessPartnerOrgFactory()
  {
  }

  /**
   * Method used to create a new business partner organization.
   * <p>
   *
   * @param orgEntity The organizational container under which the new domain object is created.
   * @param domainObject The domain object of the new business partner organization.
   * @return  A <code>BusinessPartnerOrgEntity</code> which represents the domain object.
   * @exception com.ibm.itim.dataservices.model.ModelCommunicationException
   * @exception  com.ibm.itim.dataservices.model.ModelCreationException 
   */
  public BusinessPartnerOrgEntity create(OrganizationalContainerEntity orgEntity,
                                            BusinessPartnerOrg domainObject)
    throws com.ibm.itim.dataservices.model.ModelCommunicationException,
           com.ibm.itim.dataservices.model.ModelCreationException
  {
    // The join point is built on every call, even when DEBUG_MAX tracing is off.
    JoinPoint joinPoint = Factory.makeJP(createFromContainerStaticPart, this, this, orgEntity, domainObject);
    BusinessPartnerOrgFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$1$cd102c33(joinPoint);

    // The tenant sits at index 0 of the container's logical context. It is dropped because the
    // other create works the tenant out again from the first remaining DN. This changes the
    // CompoundDN the container returned.
    CompoundDN logicalContext = orgEntity.getLogicalNameContext();
    // remove tenant from it
    logicalContext.remove(0);
    BusinessPartnerOrgEntity entity = create(logicalContext, domainObject);
    // Exit is traced only when the entry advice found tracing enabled. No exit trace is written
    // when an exception is thrown.
    if (BusinessPartnerOrgFactoryEntryExit.ajc$if_1160())
    {
      BusinessPartnerOrgFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$2$c29bdfb4(entity, createFromContainerStaticPart);
    }
    return entity;
  }


  /**
   * Method used to create a new business partner organization.
   * <p>
   *
   * @param logicalContext The logical context in which the new domain object is created.
   * @param bpo The domain object of the new business partner organization.
   * @return  A <code>BusinessPartnerOrgEntity</code> which represents the domain object.
   * @exception com.ibm.itim.dataservices.model.ModelCommunicationException
   * @exception  com.ibm.itim.dataservices.model.ModelCreationException 
   */
  public BusinessPartnerOrgEntity create(CompoundDN logicalContext,
                                            BusinessPartnerOrg bpo)
    throws com.ibm.itim.dataservices.model.ModelCommunicationException,
           com.ibm.itim.dataservices.model.ModelCreationException
  {
    // The same before advice as the container overload, so a call through that overload is traced
    // twice, once for each method.
    JoinPoint joinPoint = Factory.makeJP(createFromContextStaticPart, this, this, logicalContext, bpo);
    BusinessPartnerOrgFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$1$cd102c33(joinPoint);

    ObjectProfile objProfile = null;
    String objectType = null;
    // Stays empty only until one of the two branches below sets it, and both branches always do.
    String profileCategory = "";

    objectType = bpo.getProfileName();

    // the tenant is resolved from the first DN of the logical context
    DistinguishedName dn = logicalContext.first();
    NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
    DistinguishedName tenantDN = namer.getTenantDN(dn);


    /********************************************************************/
    /* 1 - Determine ObjectProfile
     *     a) if object type is NOT specified, retrieve default object profile
     *     b) if object type is specified, verify if ObjectType is valid. If not,
     *        throw a ModelCreationException
     ********************************************************************/
    if ((objectType == null) || (objectType.length() == 0))
    {
      Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "BusinessPartnerOrganization");
      // Takes whichever profile the collection yields first. An empty collection throws
      // NoSuchElementException, not a ModelCreationException.
      objProfile = (ObjectProfile) profiles.iterator().next();
      profileCategory = "BusinessPartnerOrganization";
      // The default profile name is written back into the caller's bpo object.
      bpo.setProfileName(objProfile.getName());
    }
    else
    {
      objProfile = ProfileLocator.getProfileByName(tenantDN, objectType);
      if (objProfile == null)
        throw new ModelCreationException("PROFILE NOT FOUND");

      // An explicitly named profile must be in the BusinessPartnerOrganization category; a profile
      // from any other category is refused.
      profileCategory = objProfile.getCategory();
      if (!profileCategory.equals("BusinessPartnerOrganization"))
        throw new ModelCreationException("UNKNOWN CATEGORY");
    }


    SystemLog.getInstance().logDebug(this,"[BusinessPartnerOrgFactory.create()]Enter: " + logicalContext.getDNs().toString() + "$" + objectType);

    LdapDao connection = null;
    BusinessPartnerOrgEntity entity;
    try
    {
      DistinguishedName parentDN = null;
      // With exactly two DNs the second one is the parent. Otherwise the first DN is the parent,
      // and any DNs past the second are never read.
      if (logicalContext.getDNs().size() == 2)
        parentDN = logicalContext.get(1);
      else
        parentDN = dn;

      // Generate the global id of the new organization
      long id = GUIDGenerator.gInstance().guid();

      /**************************************************************/
      // Map the passed attribute values through the profile's attribute map
      /**************************************************************/

      AttributeMapper mapper = new AttributeMapper(bpo.getRawAttributes().values(), objProfile.getAttributeMap());
      Collection<AttributeValue> attributes = mapper.getRawAttributes();
      AttributeValues attrValues = new AttributeValues(attributes);

      // set the erglobalid based on guid created
      AttributeValue guidValue = new AttributeValue ("erglobalid", Long.toString(id));
      // Put after the mapped attributes, so it replaces any erglobalid the caller supplied.
      attrValues.put(guidValue);

      /**************************************************************/
      // Retrieve object classes for the profile's custom class
      /**************************************************************/
      Collection toAddObjectClasses = LDAPSchemaHelper.getClassForAdd(objProfile.getCustomClass(),
                                                                              profileCategory,
                                                                              true);
      AttributeValue objClassValue = new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, toAddObjectClasses);
      // Object classes from the schema for the profile's custom class likewise replace any
      // objectclass value the caller passed.
      attrValues.put(objClassValue);

      /**************************************************************/
      // need to put the parent DN attribute in the attribute map
      /*************************************************************/
      if (parentDN != null)
      {
        attrValues.put(new AttributeValue("erparent", parentDN.getAsString()));
      }

      /**************************************************************/
      // Now we are ready to persist the organization data
      /*************************************************************/

      CompoundDN newDN = new CompoundDN(tenantDN);
      newDN.append(dn);

      // The entry is named under the tenant followed by the first logical DN, using the generated
      // global id.
      com.ibm.itim.dataservices.model.DistinguishedName newOUDN = namer.createDN(guidValue,newDN, profileCategory);

      connection = new LdapDao();
      // The LDAP entry is written before the entity is built. A failure after this line does not
      // remove the entry.
      connection.insert(newOUDN.toString(), attrValues.values());
      String profileName = objProfile.getName();
      String attrName = objProfile.getNameAttribute();
      AttributeValue nameAttrValue = bpo.getAttribute(attrName);
      String entityName;
      // The name attribute is read from the caller's bpo, not the mapped values, and a missing
      // value becomes an empty name.
      if (nameAttrValue == null)
      {
        entityName = "";
      }
      else
      {
        entityName = nameAttrValue.getString();
      }

      entity = new BusinessPartnerOrgEntity(objProfile,
                                            new BusinessPartnerOrg(newOUDN,
                                                                   profileName,
                                                                   entityName,
                                                                   attrValues,
                                                                   objProfile.getAttributeMap()));
    }
    catch (com.ibm.itim.dataservices.ldap.LDAPServerException se)
    {
      // Server failures become communication errors and are not logged here; schema and naming
      // failures are logged and become creation errors.
      throw new com.ibm.itim.dataservices.model.ModelCommunicationException(se.getMessage());
    }
    catch (InvalidAttributesException iaEx)
    {
      SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
      throw new ModelCreationException(iaEx.getMessage());
    }
    catch (NamingException ne)
    {
      SystemLog.getInstance().logError(this, ne.getMessage(), ne);
      throw new ModelCreationException(ne.getMessage());
    }
    finally
    {
      try
      {
        // Close is reached on both success and failure. A failed close is only logged as a
        // warning, so it never hides the outcome of the create.
        if (connection != null)
          connection.close();
      }
      catch (NamingException ex)
      {
        SystemLog.getInstance().logWarning(this, ex.getMessage());
      }
    }
    if (BusinessPartnerOrgFactoryEntryExit.ajc$if_1160())
    {
      BusinessPartnerOrgFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgFactoryEntryExit$2$c29bdfb4(entity, createFromContextStaticPart);
    }
    return entity;
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

}
