/*
 * Creates host selection policy entries in the directory and wraps each created entry in a
 * HostSelectionPolicyEntity. The container overload drops the first element of the container's
 * logical name context and hands the rest to the CompoundDN overload. That overload refuses a
 * second policy for the same service profile directly under the tenant-prefixed context, assigns a
 * new global ID, and gets the DN from createPolicyDN. It then adds the global ID, object class and
 * parent attributes to the policy and inserts it over LDAP. Each method logs entry through the
 * factory's entry-exit aspect and logs its return only when that aspect's guard allows, using
 * static parts built in the static block.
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
import com.ibm.itim.dataservices.model.DuplicateEntryException;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Locale;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The factory of host selection policy.<br>
 */
public class HostSelectionPolicyFactory {
	/**
	 * Create the host selection policy object with respect to the logical context.<br>
	 * 
	 * @param logicalContext
	 *            container or domain logical context
	 * @param policyObj
	 *            policy object
	 * @return result
	 * @throws ModelCommunicationException
	 *             - if the directory is not available
	 * @throws ModelCreationException
	 *             - if the configuration is not able to be made
	 */
	public HostSelectionPolicyEntity create ( final  OrganizationalContainerEntity logicalContext, final  HostSelectionPolicy policyObj ) throws ModelCommunicationException, ModelCreationException {

		// Each traced method builds a join point from its static part plus this and its arguments,
		// so the entry handler can log the argument values.
		final JoinPoint point = Factory.makeJP(createContainerPoint, this, this, logicalContext, policyObj);
		HostSelectionPolicyFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$1$cd102c33(point);

		CompoundDN context = logicalContext.getLogicalNameContext();

		// remove top
		context.remove(0);

		// The shortened context must still hold at least one DN, or the CompoundDN overload throws
		// NullPointerException. For example, [root, org, sub] is passed on as [org, sub], whose
		// first element is then taken as the organization.
		final HostSelectionPolicyEntity entity = create(context, policyObj);
		// Exit is logged only when the factory aspect's guard is true. The handler receives the
		// static part createContainerPoint, not the full join point, so only the signature and
		// return value are logged.
		if (HostSelectionPolicyFactoryEntryExit.ajc$if_670()) {
			HostSelectionPolicyFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$2$c29bdfb4(entity, createContainerPoint);
		}
		return entity;
	}
	
	/**
	 * Create the host selection policy object with respect to the logical context.<br>
	 * 
	 * @param logicalContext
	 *            container or domain logical context
	 * @param policyObj
	 *            policy object
	 * @return result
	 * @throws ModelCommunicationException
	 *             - if the directory is not available
	 * @throws ModelCreationException
	 *             - if the configuration is not able to be made
	 */    
	public HostSelectionPolicyEntity create ( final  CompoundDN logicalContext, final  HostSelectionPolicy policyObj ) throws ModelCommunicationException, ModelCreationException {
		
		final JoinPoint point = Factory.makeJP(createCompoundPoint, this, this, logicalContext, policyObj);
		HostSelectionPolicyFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$1$cd102c33(point);

		SystemLog.getInstance().logDebug( this, "[HostSelectionPolicy.create()]Enter: " + logicalContext);                     //$NON-NLS-1$
		// An empty context cannot supply the organization DN that first() reads below, so it is
		// refused with NullPointerException before any ID is generated or any directory call is
		// made.
		if ( logicalContext.getDNs().size() == 0 )
		{
			throw new NullPointerException();
		}
	
		LdapDao ldap = null;
		HostSelectionPolicyEntity entity;
		try {			
			// unique ID
			final long id = GUIDGenerator.gInstance().guid();
	        
			final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
	
			final DistinguishedName orgDN = logicalContext.first();
			// The tenant DN is derived from the first DN of the context, the organization, by the
			// layout's naming authority.
			final DistinguishedName tenantDN = namer.getTenantDN(orgDN);
	
			// The search base puts the tenant DN in front of the context; for example, [org, sub]
			// is searched as [tenant, org, sub].
			final CompoundDN forSearch = new CompoundDN(logicalContext);
			forSearch.prepend(tenantDN);
	
			// only check duplicated service type
			final HostSelectionPolicySearch hspSearch = new HostSelectionPolicySearch();
			final SearchParameters searchParams = new SearchParameters();
			// One-level scope means only policies directly under the search base count as
			// duplicates; policies deeper in sub containers do not.
			searchParams.setScope(SearchParameters.ONELEVEL_SCOPE);
			SearchResults hsps = null;
			try {
				// A missing search base is treated as having no existing policy: hsps stays null
				// and the duplicate check passes.
				hsps = hspSearch.searchByServiceProfile(forSearch, policyObj.getServiceProfile(), searchParams);
			} catch (final ObjectNotFoundException e) {
				// ignore
			}

			// ensure not already a policy
			try {
				// size() can throw PartialResultsException, which is reported as
				// ModelCreationException. A non-empty result raises DuplicateEntryException with
				// the conflict message in English.
				if ((hsps != null) && (hsps.size() != 0)) {
					final String msg = I18NMessage.getMessage(Locale.ENGLISH, "Messages", POLICY_CONFLICT, null); //$NON-NLS-1$
					throw new DuplicateEntryException(msg);
				}
			} catch (final PartialResultsException e) {
				throw new ModelCreationException(e.getMessage());
			}   

            
			// The GUID becomes the erglobalid value, which serves both as the naming value given
			// to createPolicyDN and as an attribute of the stored entry.
			final AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id) ); //$NON-NLS-1$                
			final DistinguishedName dn = createPolicyDN(globalid, logicalContext);

			// The global ID, object classes and erparent are added to policyObj itself before its
			// raw attributes are read, so the caller's object carries them after this call, even
			// if the insert then fails.
			policyObj.addAttribute(globalid);

			// object classes for the directory entry
			final Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erHostSelectionPolicy",true);
			policyObj.addAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS,classesForAdd));
        
			// erparent holds the last DN of the context, the innermost container, as a string.
			policyObj.addAttribute( new AttributeValue( "erparent", logicalContext.last().getAsString() ) );
			// get the entity values
			final AttributeValues rawAttributes = policyObj.getRawAttributes();
        		
			SystemLog.getInstance().logDebug(this,"dn: " + dn.getAsString()); //$NON-NLS-1$
			ldap = new LdapDao();
			// The insert writes the same attribute set that the returned entity is built from.
			ldap.insert(dn.getAsString(), rawAttributes.values());

			// erpolicyitemname must already be set on policyObj, because the getAttribute result
			// is used without a null check.
			final String name = policyObj.getAttribute("erpolicyitemname").getString(); //$NON-NLS-1$
			// The returned entity wraps a new policy built from the final DN, name and attributes,
			// not the caller's policyObj.
			entity = new HostSelectionPolicyEntity(new HostSelectionPolicy(dn,name,rawAttributes));
            
		} catch (final LDAPServerException se) {
			// LDAP server errors map to ModelCommunicationException. Attribute and other naming
			// errors are logged and map to ModelCreationException. The InvalidAttributesException
			// catch must stay ahead of NamingException, which is its superclass.
			throw new ModelCommunicationException(se.getMessage()); 
        } catch (final InvalidAttributesException iaEx) {
        	SystemLog.getInstance().logError(this, iaEx.getMessage(), iaEx);
			throw new ModelCreationException(iaEx.getMessage());
        } catch (final NamingException ne) {
        	SystemLog.getInstance().logError(this, ne.getMessage(), ne);
			throw new ModelCreationException(ne.getMessage());
        } finally {
    		try {
        		// ldap is still null when the method fails before the DAO is made, for example on
        		// a duplicate. A failure to close is only logged as a warning, so it does not
        		// replace the method's outcome.
        		if (ldap != null) {
        			ldap.close();
        		}	
    		} catch (final NamingException ex) {			
    			SystemLog.getInstance().logWarning(this, ex.getMessage());
    		}    	
		}
        
		// Only normal returns reach this point, so no exit record is written when an exception
		// leaves the method.
		if (HostSelectionPolicyFactoryEntryExit.ajc$if_670()) {
			HostSelectionPolicyFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$2$c29bdfb4(entity, createCompoundPoint);
		}
		return entity;
	}

	/**
	 * Create the DN for policy.
	 * @param globalid
	 * 		global ID
	 * @param logicalContext
	 * 		logical context
	 * @return DN of policy
	 */            
	private DistinguishedName createPolicyDN ( final  AttributeValue globalid, final  CompoundDN logicalContext ) {
		final JoinPoint point = Factory.makeJP(createPolicyDNPoint, this, this, globalid, logicalContext);
		HostSelectionPolicyFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$1$cd102c33(point);

		final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();

		final DistinguishedName orgDN = logicalContext.first(); // rDN of container
		final DistinguishedName tenantDN = namer.getTenantDN(orgDN); // tenantDN
		final CompoundDN context = new CompoundDN(tenantDN);

		context.append(orgDN);

		// The DN context holds the tenant, the organization and, when the logical context has more
		// than one DN, only its last one. For example, [org, a, b] gives [tenant, org, b], and
		// [org] gives [tenant, org].
		if (logicalContext.size() > 1) {						
			context.append(logicalContext.last());// sub container DN
		}
			                		
		final String objProfileCategory = "HostSelectionPolicy"; //$NON-NLS-1$
			
		// The naming authority builds the final DN from the global ID under this context, using
		// the HostSelectionPolicy category.
		final DistinguishedName name = namer.createDN(globalid, context, objProfileCategory);
		if (HostSelectionPolicyFactoryEntryExit.ajc$if_670()) {
			HostSelectionPolicyFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$2$c29bdfb4(name, createPolicyDNPoint);
		}
		return name;
	}    
    
	/**
	 * Error message for service type conflict.
	 */
	private static String POLICY_CONFLICT = "policy_service_type_conflict_message"; //$NON-NLS-1$
    
	/** Traced method information for entry/exit logging */
    private static final JoinPoint.StaticPart createContainerPoint;

	/** Traced method information for entry/exit logging */
    private static final JoinPoint.StaticPart createCompoundPoint;

	/** Traced method information for entry/exit logging */
    private static final JoinPoint.StaticPart createPolicyDNPoint;

    /** The trace logging for aspect. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$__TRC;


    
    static {
        // Builds the static part for each traced method from its signature string, then
        // initializes the trace logger of the factory's aspect.
        try {
        	Factory factory = new Factory("HostSelectionPolicyFactory.java", 
        			Class.forName("com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory"));
        	createContainerPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
        			"1-create-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.policy.HostSelectionPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity-"),
        			78);
      	createCompoundPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
        			"1-create-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.policy.HostSelectionPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity-"),
        			107);
       	createPolicyDNPoint = factory.makeSJP("method-execution", factory.makeMethodSig(
        			"2-createPolicyDN-com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory-com.ibm.itim.common.AttributeValue:com.ibm.itim.dataservices.model.CompoundDN:-globalid:logicalContext:--com.ibm.itim.dataservices.model.DistinguishedName-"),
        			186);
        	HostSelectionPolicyFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC();
      } catch (final Throwable thr) {
        	// Any failure, including the checked ClassNotFoundException, is rethrown unchanged
        	// through rethrow, so it leaves the static block without being wrapped.
        	throw rethrow(thr);
        }
    }

    // rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
