/*
 * Creates an adoption policy entry in the LDAP directory and returns it wrapped in an
 * AdoptionPolicyEntity. create() first rejects an empty logical context. It then builds the parent
 * compound DN from the tenant container, the organization and the context's last DN. It adds
 * global id, object class and parent attributes to the policy, asks the naming authority for the
 * entry DN, and inserts the entry through LdapDao. Directory errors become
 * ModelCommunicationException or ModelCreationException, and the DAO is closed whenever one was
 * opened. Entry and exit tracing go to the AdoptionPolicyFactoryEntryExit singleton through a join
 * point built once; the exit trace runs only if the entry trace found DEBUG_MAX enabled.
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
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AdoptionPolicyFactory {

    /**
     * Read once in the constructor, so a trace level changed later is not seen by an existing
     * factory.
     */
    private boolean isDebugMax = false;
    /**
     * Logger used by the entry/exit advice; it is assigned and read only through
     * AdoptionPolicyFactoryEntryExit's dispatch methods.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$__TRC;
    /**
     * Static description of create() shared by every call; each call pairs it with its own target
     * and arguments to make a JoinPoint.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;

    // join point of create() and the entry/exit trace logger kept by AdoptionPolicyFactoryEntryExit
    static {
        Factory factory = new Factory("AdoptionPolicyFactory.java", AdoptionPolicyFactory.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.policy.AdoptionPolicyFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.policy.AdoptionPolicy:-logicalContext:policy:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity-"),
                76);
        // Fills the field above with a trace logger for this class before any create() call can
        // reach the advice.
        AdoptionPolicyFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactory$__TRC();
    }

    /**
     * Logger for create()'s own debug text and exception traces, separate from the advice's
     * logger.
     */
    private static PDLogger trace = JLogUtil.getTraceLogger(AdoptionPolicyFactory.class);
    public AdoptionPolicyFactory() {
        isDebugMax = trace.isLoggable(Level.DEBUG_MAX);
    }

    /**
     * Creates a new adoption policy.
     * @param logicalContext the logical context where the new policy must be created.
     * @param policy the {@link AdoptionPolicy} object
     * @return the newly created {@link AdoptionPolicyEntity} object.
     * @throws IllegalArgumentException if logicalContext is empty.
     * @throws ModelCreationException if the entity cannot be created in LDAP repository.
     * @throws ModelCommunicationException if an LDAP communication error occurs.
     */
    public AdoptionPolicyEntity create(CompoundDN logicalContext, AdoptionPolicy policy)
            throws ModelCommunicationException, ModelCreationException {

        // entry tracing
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, logicalContext, policy);
        // The advice checks DEBUG_MAX on every call and stores the answer in a shared flag that
        // later decides whether the exit trace runs; aspectOf() throws NoAspectBoundException if
        // the aspect failed to initialize.
        AdoptionPolicyFactoryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$1$cd102c33(point);

        // Checked before the try block, so the IllegalArgumentException reaches the caller
        // unconverted and no DAO is opened.
        if ( logicalContext.getDNs().size() == 0 ) {
            throw new IllegalArgumentException ( "com.ibm.itim.dataservices.INVALID_ARG" );
        }
        // Assigned only after a successful insert; every failure leaves the method by an exception
        // instead.
        AdoptionPolicyEntity adoptm = null;

        LdapDao _dao = null;

        // Errors raised before the DN is computed carry this initial value as their DN token.
        String thisDN = "";
        final String thisMethod = "create()";
        try {
            // A fresh id per call, used both as the erglobalid value and as input to the entry DN.
            long guid = GUIDGenerator.gInstance ().guid ();
            NamingAuthority _naming = DITLayoutManager.getInstance ().getLayout().getNamingAuthority();

            // the organization DN is the first portion of the logical context
            DistinguishedName organizationDN = logicalContext.first ();
            if (isDebugMax) {
                trace.text(Level.DEBUG_MAX, this, thisMethod , "logicalContext: " + logicalContext.toString());
            }

            DistinguishedName tenantContainerDN = _naming.getTenantDN (organizationDN);

            // Example: a context [org, ou] gives tenant, org, ou; a context [org] gives tenant,
            // org. With three or more DNs, only the first and last are kept.
            CompoundDN cdn = new CompoundDN ( tenantContainerDN );
            cdn.append ( organizationDN );

            if ( logicalContext.size () > 1 ) {
                cdn.append ( logicalContext.last () );
            }

            AttributeValue aValue;
            AttributeValue globalIdValue = new AttributeValue ( "erglobalid", Long.toString ( guid ) );
            // The attributes are added to the caller's policy object itself, which then carries
            // erglobalid, object class and erparent.
            policy.addAttribute ( globalIdValue );

            Collection objClass;

            objClass = LDAPSchemaHelper.getClassForAdd( "erAdoptionPolicy", true );
            aValue = new AttributeValue( LdapDao.ATTRDEF_OBJCLASS, objClass );
            policy.addAttribute ( aValue );

            // For a one-DN context the parent is the organization itself.
            String parentString = logicalContext.last ().getAsString ();
            aValue = new AttributeValue ( "erparent", parentString );
            policy.addAttribute ( aValue );

            // Get attributes
            AttributeValues attrs = policy.getRawAttributes();

            String category = "AdoptionPolicy";
            // The naming authority builds the entry DN from the new global id under the parent
            // compound DN, using the category to pick the naming rule.
            DistinguishedName dn = _naming.createDN ( globalIdValue, cdn, category ) ;

            thisDN = dn.toString ();
            if (isDebugMax) {
                trace.text(Level.DEBUG_MAX, this, thisMethod , "new DN: " + dn.toString());
            }

            _dao = new LdapDao ();
            // The entry is written with the full raw attribute set, including the attributes added
            // above.
            _dao.insert (dn.getAsString (), attrs.values () );

            // The returned entity wraps a new AdoptionPolicy that holds the final DN, the item
            // name and the same attribute set.
            String name = policy.getAttribute ("erpolicyitemname").getString ();
            adoptm = new AdoptionPolicyEntity (
                new AdoptionPolicy (dn, name, attrs) );
        } catch ( LDAPServerException lse ) {
            // Becomes a communication error whose message id and tokens are taken from the server
            // exception's root cause.
            trace.exception( Level.DEBUG_MIN, this, thisMethod , lse );
            final StandardExceptionParameters params = new StandardExceptionParameters ( lse.getRootException () );
            throw new ModelCommunicationException ( params.getMessageId(), params.getTokens() );
        } catch ( InvalidAttributesException iaex ) {
            trace.exception( Level.DEBUG_MIN, this, thisMethod , iaex );
            // Reported with the target DN and the directory's explanation of the bad attributes.
            throw new ModelCreationException ( "com.ibm.itim.dataservices.INVALID_ATTRIBUTES", new Object [] { thisDN, iaex.getExplanation () }, null );
        } catch ( NameAlreadyBoundException naex ) {
            trace.exception( Level.DEBUG_MIN, this, thisMethod , naex );
            // The entry already exists at the computed DN.
            throw new ModelCreationException ( "com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", new Object [] { thisDN }, null );
        } catch ( AttributeInUseException aex ) {
            trace.exception( Level.DEBUG_MIN, this, thisMethod , aex );
            throw new ModelCreationException ( "com.ibm.itim.dataservices.INVALID_ATTRIBUTES", new Object [] { thisDN, aex.getExplanation () }, null );
        } catch ( NamingException nex ) {
            // Catch-all for other directory errors; it must stay after the three catches above
            // because their exceptions are subclasses of NamingException.
            trace.exception( Level.DEBUG_MIN, this, thisMethod , nex );
            final StandardExceptionParameters params = new StandardExceptionParameters ( nex );
            throw new ModelCreationException ( params.getMessageId(), params.getTokens() );
        } finally {
            // A failure to close is only logged, so it neither hides the original exception nor
            // discards a successful result.
            try {
                // Null when the failure happened before the DAO was created.
                if ( _dao != null ) {
                    _dao.close();
                }
            } catch ( NamingException ex ) {
                trace.exception( Level.DEBUG_MIN, this, "create()" , ex,
                    "Fail to close connection" );
            }
        }

        // exit tracing
        if (AdoptionPolicyFactoryEntryExit.ajc$if_700()) {
            // Reached only on normal return, so a thrown exception produces no exit trace.
            AdoptionPolicyFactoryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_policy_AdoptionPolicyFactoryEntryExit$2$c29bdfb4(adoptm, ajc$tjp_0);
        }
        return adoptm;
    }

}
