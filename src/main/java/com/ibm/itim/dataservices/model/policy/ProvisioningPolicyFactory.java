/*
 * Creates provisioning policy entries in the LDAP directory and returns them wrapped as
 * ProvisioningPolicyEntity objects. The container-entity overload trims the entity's logical name
 * context and delegates to the CompoundDN overload. That overload stamps the policy with a new
 * global id, object classes and parent, builds its DN through createPolicyDN and inserts it.
 * createPolicyDN asks the DIT layout's naming authority for the tenant and for the final DN. Each
 * method reports entry to the trace aspect at its start and, when the guard allows, reports exit
 * with its result; exits by exception are not traced.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ProvisioningPolicyFactory 
{
	/**
	 * Trace logger for this class, assigned by the aspect's field-init call at the end of the
	 * static initializer.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$__TRC;

	/* static join points for the woven entry/exit trace advice */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;

	static
	{
		try
		{
			// Builds one static join point per traced method, each pairing the method's signature
			// with a source line number.
			Factory factory = new Factory("ProvisioningPolicyFactory.java",
				Class.forName("com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.policy.ProvisioningPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity-"),
				77);
			ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.policy.ProvisioningPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity-"),
				106);
			ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2-createPolicyDN-com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory-com.ibm.itim.common.AttributeValue:com.ibm.itim.dataservices.model.CompoundDN:-globalid:logicalContext:--com.ibm.itim.dataservices.model.DistinguishedName-"),
				160);
			ProvisioningPolicyFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC();
		}
		catch (Throwable ex)
		{
			// Any failure here, checked or not, is rethrown as it is and so aborts class
			// initialization.
			throw sneakyThrow(ex);
		}
	}

	public ProvisioningPolicyEntity create(OrganizationalContainerEntity logicalContext, ProvisioningPolicy policy)
		throws ModelCommunicationException, ModelCreationException
	{
		// Captures this and both arguments so the entry trace can log them.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, logicalContext, policy);
		ProvisioningPolicyFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$1$cd102c33(joinPoint);

		CompoundDN domainNC = logicalContext.getLogicalNameContext();
		// Drops the DN at index 0 before delegating; a context holding a single DN becomes empty,
		// and the delegate then throws NullPointerException.
		domainNC.remove(0);
		
		ProvisioningPolicyEntity entity = create(domainNC, policy);
		// Exit is traced only when the guard reports that the entry check found tracing enabled.
		if (ProvisioningPolicyFactoryEntryExit.ajc$if_610())
		{
			ProvisioningPolicyFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$2$c29bdfb4(entity, ajc$tjp_0);
		}
		return entity;
	}

	public ProvisioningPolicyEntity create(CompoundDN logicalContext, ProvisioningPolicy policy)
		throws ModelCommunicationException, ModelCreationException
	{
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, logicalContext, policy);
		ProvisioningPolicyFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$1$cd102c33(joinPoint);

		SystemLog.getInstance().logDebug(this, "[ProvisioningPolicyFactory.create()]Enter: " + policy);
		
		/* all provisioning policies are contained under some segment DN */
		
		if (logicalContext.getDNs().size() == 0)
		{
			// An empty context has no DN to serve as parent or organization, so it is refused
			// before an id is drawn or any attribute is set.
			throw new NullPointerException();
		}

		LdapDao ldapDao = null;
		ProvisioningPolicyEntity entity;
		try 
		{
			// A fresh id per call, stored as its decimal string (42 becomes "42") and passed on to
			// createPolicyDN.
			long id = GUIDGenerator.gInstance().guid();
			AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id));
			policy.setAttribute(globalid);
			
			// check the schema to see which object classes to use for the add
			Collection col = LDAPSchemaHelper.getClassForAdd("erProvisioningPolicy", true);
			policy.setAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
			// The parent is the context's last DN; with a one-DN context that is the same DN
			// createPolicyDN treats as the organization.
			policy.setAttribute(new AttributeValue("erparent", logicalContext.last().getAsString()));

			// Read after the three setAttribute calls so the inserted attributes carry the id,
			// object classes and parent.
			AttributeValues attrs = policy.getRawAttributes();
			
			DistinguishedName dn = createPolicyDN(globalid, logicalContext);
			
			SystemLog.getInstance().logDebug(this, "dn: " + dn.getAsString());
			
			ldapDao = new LdapDao();
			ldapDao.insert(dn.getAsString(), attrs.values());

			String name = policy.getAttribute("erpolicyitemname").getString();
			// The entity is built from the DN and attributes just written, not from the caller's
			// policy object.
			entity = new ProvisioningPolicyEntity(new ProvisioningPolicy(dn, name, attrs));
		}
		catch (LDAPServerException se) 
		{
			// Server failures become a communication error and are not logged here.
			throw new ModelCommunicationException(se.getMessage());
		}
		catch (InvalidAttributesException iaEx) 
		{
			// InvalidAttributesException is caught before its superclass NamingException so it
			// lands here; both produce the same creation error.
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
				// ldapDao is still null when the failure came before its construction, for example
				// from id generation or the schema lookup.
				if (ldapDao != null)
				{
					ldapDao.close();
				}
			} 
			catch (NamingException ex) 
			{
				// Close failures are only logged, so they neither replace an exception already in
				// flight nor fail an insert that succeeded.
				SystemLog.getInstance().logWarning(this, ex.getMessage());
			}
		}

		if (ProvisioningPolicyFactoryEntryExit.ajc$if_610())
		{
			ProvisioningPolicyFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$2$c29bdfb4(entity, ajc$tjp_1);
		}
		return entity;
	}

	private DistinguishedName createPolicyDN(AttributeValue globalid, CompoundDN logicalContext) 
	{
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, globalid, logicalContext);
		ProvisioningPolicyFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$1$cd102c33(joinPoint);

		NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();

    DistinguishedName orgDN = logicalContext.first();
    DistinguishedName tenantDN = namer.getTenantDN(orgDN);
    
    CompoundDN segmentDN = new CompoundDN(tenantDN);
    segmentDN.append(orgDN);	  
	  
		// Middle DNs are skipped: a context [org, a, b] gives the segment [tenant, org, b], while
		// [org] gives [tenant, org].
		if (logicalContext.size() > 1)
		{
      segmentDN.append(logicalContext.last());	  
		}
		
		String objProfileCategory = "ProvisioningPolicy";
		// The naming authority combines the id, the segment and the category into the final DN.
		DistinguishedName dn = namer.createDN(globalid, segmentDN, objProfileCategory);
		
		if (ProvisioningPolicyFactoryEntryExit.ajc$if_610())
		{
			ProvisioningPolicyFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$2$c29bdfb4(dn, ajc$tjp_2);
		}
		return dn;
	}

	/* rethrows any throwable unchecked from the static initializer */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Because T is erased, the cast checks nothing and the original throwable leaves
		// unchanged; the RuntimeException return type lets the caller write throw sneakyThrow(ex),
		// which Java's definite-assignment rules need for the final join point fields.
		throw (T) thrown;
	}
}
