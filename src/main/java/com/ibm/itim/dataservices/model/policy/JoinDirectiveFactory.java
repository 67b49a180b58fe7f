/*
 * Creates a join directive entry in the directory and returns it wrapped in a JoinDirectiveEntity.
 * create reads the erAttributeName value from the caller's JoinDirective and adds the
 * erJoinDirective object classes. It then gets the entry's DN from createJoinDirectiveDN, inserts
 * the raw attributes through an LdapDao and builds the entity from the stored DN, name and
 * attributes. Directory and naming errors become ModelCommunicationException or
 * ModelCreationException, and the DAO is closed on every path once created. Both methods report
 * entry and exit to JoinDirectiveFactoryEntryExit, and the static initializer must finish first
 * because it sets the trace logger those calls use.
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
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressWarnings("unchecked")
public class JoinDirectiveFactory 
{
	/**
	 * Trace logger shared with JoinDirectiveFactoryEntryExit, which reads and writes it through
	 * its dispatch methods; it stays null until the static initializer calls the aspect's init
	 * method.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$__TRC;
	/**
	 * Static descriptions of create and createJoinDirectiveDN, passed to the entry and exit trace
	 * calls so the log can name the declaring type and the method.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;

	// Join point descriptions used by the entry/exit trace in JoinDirectiveFactoryEntryExit.
	static
	{
		// Any failure here, such as a class that cannot be loaded or a logger that cannot be
		// obtained, is rethrown unchanged and fails initialization of this class.
		try
		{
			Factory factory = new Factory("JoinDirectiveFactory.java",
					Class.forName("com.ibm.itim.dataservices.model.policy.JoinDirectiveFactory"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.policy.JoinDirectiveFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.policy.JoinDirective:-orgTreeContext:valueObject:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.JoinDirectiveEntity-"),
					57);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-createJoinDirectiveDN-com.ibm.itim.dataservices.model.policy.JoinDirectiveFactory-com.ibm.itim.common.AttributeValue:com.ibm.itim.dataservices.model.CompoundDN:-rdn:orgTreeContext:--com.ibm.itim.dataservices.model.DistinguishedName-"),
					104);
			// Sets the trace logger field; every later trace call dereferences it, so this must
			// run before create or createJoinDirectiveDN is used.
			JoinDirectiveFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC();
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

    /**
     * Preconditions: orgTreeContext holds at least one DN and valueObject carries an
     * erAttributeName value; the method either returns a new entity or throws, never returning one
     * after a failed insert.
     */
    public JoinDirectiveEntity create(CompoundDN orgTreeContext, JoinDirective valueObject) throws ModelCommunicationException, ModelCreationException
    {	
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, orgTreeContext, valueObject);
        JoinDirectiveFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$1$cd102c33(point);

        SystemLog.getInstance().logDebug(this, "[JoinDirectiveFactory.create()]Enter: " + valueObject);        

        // An empty context is rejected before any attribute is added or any DAO is opened, since
        // createJoinDirectiveDN needs a first DN.
        if (orgTreeContext.getDNs().size() == 0) 
        {
            throw new java.lang.NullPointerException();
        }

        LdapDao ldapDao = null;
        JoinDirectiveEntity entity;
        try
        {
        	// Its value is used twice: as the naming value of the new DN and as the entity's name.
        	AttributeValue nameAttributeValue = valueObject.getAttribute("erAttributeName");
        	
        	// Add the object class attribute.
    		Collection col = LDAPSchemaHelper.getClassForAdd("erJoinDirective", true);        	
    		// Added before getRawAttributes is called so the inserted attribute set includes the
    		// object classes.
    		valueObject.addAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, col));
    		        	
            AttributeValues rawAttributes = valueObject.getRawAttributes();
            
            DistinguishedName dn = createJoinDirectiveDN(nameAttributeValue, orgTreeContext);
			SystemLog.getInstance().logDebug(this, "dn: " + dn.getAsString());

            ldapDao = new LdapDao();
            // The insert comes before the entity is built, so an entity is only returned for an
            // entry the directory accepted.
            ldapDao.insert(dn.getAsString(), rawAttributes.values());
            String name = nameAttributeValue.getString();
            entity = new JoinDirectiveEntity(new JoinDirective(dn, name, rawAttributes));
        }
        catch (LDAPServerException se)
        {
            // Server errors are converted without logging, while the two naming cases below log
            // the error first.
            throw new ModelCommunicationException(se.getMessage());
        }
        catch (javax.naming.directory.InvalidAttributesException iaEx)
        {
            // This clause must precede the NamingException one because InvalidAttributesException
            // is a subclass of NamingException; both end as ModelCreationException.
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
            	// ldapDao is still null when the failure came before the DAO was created, for
            	// example while building the DN.
            	if (ldapDao != null) { ldapDao.close(); }
            }
            catch (javax.naming.NamingException ex)
            {         	    
                // A close failure is only logged as a warning, so it neither replaces an exception
                // already thrown nor discards a created entity.
                SystemLog.getInstance().logWarning(this, ex.getMessage());
            }                        
        }        

        // Exit is traced only on normal return and only when the entry check found the logger
        // enabled at DEBUG_MAX; thrown exceptions skip it.
        if (JoinDirectiveFactoryEntryExit.ajc$if_760())
        {
            JoinDirectiveFactoryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$2$c29bdfb4(entity,
                    ajc$tjp_0);
        }
        return entity;
    } 

	/**
	 * The context is the tenant DN, the first DN, then the last DN when there is more than one:
	 * [o1] gives [tenant(o1), o1], and [o1, ou1, ou2] gives [tenant(o1), o1, ou2], leaving out the
	 * middle entry.
	 */
	private DistinguishedName createJoinDirectiveDN(AttributeValue rdn, CompoundDN orgTreeContext)
	{	
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, rdn, orgTreeContext);
		JoinDirectiveFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$1$cd102c33(point);

		// The naming authority comes from the current DIT layout, so the DN returned follows that
		// layout's naming rules.
		NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		
		DistinguishedName orgDN = orgTreeContext.first();
		DistinguishedName tenantDN = namer.getTenantDN(orgDN);
				
		CompoundDN context = new CompoundDN(tenantDN);
		context.append(orgDN);
		if (orgTreeContext.size() > 1)
			context.append(orgTreeContext.last());
		
		// The naming authority forms the DN from rdn within the built context under the
		// JoinDirective category.
		DistinguishedName name = namer.createDN(rdn, context, "JoinDirective");
		// The flag read here is the one this method's own entry call just set.
		if (JoinDirectiveFactoryEntryExit.ajc$if_760())
		{
			JoinDirectiveFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$2$c29bdfb4(name,
					ajc$tjp_1);
		}
		return name;
	}

	// Rethrows any throwable without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// At the call site T is inferred as RuntimeException and the cast is erased at run time,
		// so a checked throwable leaves the static initializer unchanged; the method never
		// returns, and its return type only lets the caller write throw.
		throw (T) thrown;
	}

}
