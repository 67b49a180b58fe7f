/*
 * Looks up agent operation entries for one service profile in LDAP and wraps each entry as an
 * AgentOperation. The object is built with a tenant DN and a profile name. The one-argument
 * getAgentOperation delegates to the two-argument form, which takes its base from getALSearchBase,
 * optionally restricts the returned attributes, searches through LdapDao and maps each LDAPObject
 * to an AgentOperation. Each method starts by passing a join point to
 * AgentOperationImplEntryExit's before advice and logs its result through the after-returning
 * advice when AgentOperationImplEntryExit.ajc$if_950 returns true. The static initializer builds
 * the join-point static parts and installs both loggers before any traced call.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/*
 * The utility class to create AgentOperation objects.
 */
public class AgentOperationImpl {

    /**
     * Constructor for the specified service profile.
     */
    public AgentOperationImpl(DistinguishedName tenantDN, final String serviceProfileName) {
        // These two values are used only to build the search base and to label every
        // AgentOperation that is returned.
        this.tenantDN = tenantDN;
        this.profileName = serviceProfileName;
    }

    /**
     * Retrieve the agent operations matching the provided filter and return
     * them as a collection of AgentOperation objects.
     * 
     * @param filter
     *            The LDAP filter for the search.
     * @return A collection of AgentOperation objects.
     */
    public Collection getAgentOperation(String filter) throws ModelCommunicationException,
                                                     ObjectNotFoundException {
        // Combines the static part with this instance and the filter so the entry advice can log
        // the argument values.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, filter);
        AgentOperationImplEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$1$cd102c33(point);
        // A null attr sets no returning attributes, so each entry comes back with all of its
        // attributes.
        Collection agentOperation = getAgentOperation(filter, null);
        // The exit is traced only when the guard is true; the collection returned is the same
        // either way.
        if (AgentOperationImplEntryExit.ajc$if_950()) {
            AgentOperationImplEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$2$c29bdfb4(agentOperation,
                    ajc$tjp_0);
        }
        return agentOperation;
    }

    /**
     * Retrieve the specified attribute from the agent operations matching the
     * provided filter and return them as a collection of AgentOperation objects.
     * If the attribute is null or empty, all attributes of the entries
     * are returned.
     * 
     * @param filter
     *            The LDAP filter for the search.
     * @param attr
     *            The name of the attribute to be fetched. If null or empty, all
     *            attributes in the entry will be returned.
     * @return A collection of AgentOperation objects.
     */
    public Collection getAgentOperation(String filter, String attr) throws ModelCommunicationException,
                                                         ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, filter, attr);
        AgentOperationImplEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$1$cd102c33(point);
        // ld starts as null so the finally block can tell whether a connection was ever opened.
        LdapDao ld = null;
        Collection rtnCol = null;
        // Set common trace elements.
        String thisMethod = "getAgentOperation";
        
        // First construct the search base.
        String searchBase = getALSearchBase();
        
        // Set the search and return attributes.
        SearchControls cons = new SearchControls();
        // Don't dereference links in this search.
        cons.setDerefLinkFlag(false);
        if (attr != null && attr.length() > 0) {
            // The name attribute is always fetched as well, since it supplies the operation's name.
            String[] rtnAttrs = attr.equalsIgnoreCase(AgentOperation.AO_ATTR_NAME)
                    ? new String[] { attr }
                    : new String[] { attr, AgentOperation.AO_ATTR_NAME };
            // For example, attr "erAssemblyLine" gives {"erAssemblyLine", "cn"}, while attr "CN"
            // gives just {"CN"} because the comparison ignores case.
            cons.setReturningAttributes(rtnAttrs);
        }
        
        try {
            ld = new LdapDao();
            // Execute the LDAP search.
            Collection col = ld.search(searchBase, filter, cons);
            // Convert each entry returned into an AgentOperation object
            // and return them.
            rtnCol = new Vector(col.size());
            Iterator e = col.iterator();
            while (e.hasNext()) {
                // Convert LDAPObject to AgentOperation.
                LDAPObject obj = (LDAPObject) e.next();
                // The entry's DN string becomes the AgentOperation's DistinguishedName, and its cn
                // value becomes the name.
                String objDN = obj.getDN();
                DistinguishedName dn = new DistinguishedName(objDN);
                String name = obj.getAttribute(AgentOperation.AO_ATTR_NAME).getString();
                // Every result is labelled with this instance's profileName, not with a value read
                // from the entry.
                AgentOperation op = new AgentOperation(dn, profileName, name,
                                                       obj.getAttributeValues());
                rtnCol.add(op);
            }
        } catch (NameNotFoundException nef) {
            // A base that does not exist in the directory is reported as ObjectNotFoundException,
            // with the search base and the LDAP explanation as message tokens.
            trace.exception(Level.DEBUG_MIN, this,
                            thisMethod, nef);
            Object[] tokens = new Object[] {
                 searchBase,
                 nef.getExplanation() };
            throw new ObjectNotFoundException(
                                              "com.ibm.itim.dataservices.OBJECT_NOT_FOUND",
                                              tokens);
        } catch (LDAPServerException se) {
            // Server failures become ModelCommunicationException, with the message id and tokens
            // taken from the root exception.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                                                                              se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep
                                                                           .getTokens());
        } catch (NamingException ne) {
            // Any other naming error becomes ObjectNotFoundException, with the message id and
            // tokens taken from StandardExceptionParameters.
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                                                                              ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } finally {
            // Be sure the ldap connection is freed.
            try {
                // A failure to close is only traced, so it never replaces an exception already in
                // flight or the result.
                if (ld != null) {
                    ld.close();
                }
            } catch (NamingException ex) {
                trace.exception(Level.DEBUG_MIN, this,
                                thisMethod, ex);
            }
        }
        // Callers never receive null from this method; if no collection was built, an empty Vector
        // is returned.
        Collection result = (rtnCol == null ? new Vector(0) : rtnCol);
        if (AgentOperationImplEntryExit.ajc$if_950()) {
            AgentOperationImplEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$2$c29bdfb4(result,
                    ajc$tjp_1);
        }
        return result;
    }

    /**
     * Returns the base for the service profile assembly line search
     * 
     * @return The service profile assembly line search base
     */
    private String getALSearchBase() {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        AgentOperationImplEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$1$cd102c33(point);
        // Construct the search base.
        CompoundDN searchContext = new CompoundDN(tenantDN);
        String cat = "AgentOperation";
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
        // The profile name becomes the first RDN. For example, profile "P1" with physical context
        // "ou=x,dc=y" yields "ou=P1,ou=x,dc=y".
        String base = "ou=" + profileName + "," + searchBase.toString();
        if (AgentOperationImplEntryExit.ajc$if_950()) {
            AgentOperationImplEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$2$c29bdfb4(base,
                    ajc$tjp_2);
        }
        return base;

    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError. The
     * static initializer uses it once to fill the cached Class field. The call itself is traced
     * with ajc$tjp_3.
     */
    static Class class$(String className) {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, null, null, className);
        AgentOperationImplEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$1$cd102c33(point);
        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        if (AgentOperationImplEntryExit.ajc$if_950()) {
            AgentOperationImplEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$2$c29bdfb4(c,
                    ajc$tjp_3);
        }
        return c;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so nothing is checked at run time and the
        // original throwable propagates unchanged, while the compiler sees no checked exception to
        // declare.
        throw (T) thrown;
    }

    /**
     * The logger used for the exception traces in getAgentOperation. It is assigned last in the
     * static initializer.
     */
    private static PDLogger trace;

    private String profileName;

    private DistinguishedName tenantDN;

    /**
     * Caches this class's Class object. It is filled through class$ the first time the logger is
     * created.
     */
    static Class class$com$ibm$itim$dataservices$model$domain$AgentOperationImpl;

    /**
     * The static field where AgentOperationImplEntryExit's field-init call, made in the static
     * initializer, stores the logger.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$__TRC;

    /**
     * There is one static join-point part per traced method. The before advice receives it inside
     * a runtime join point, and the after-returning advice receives it alone.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;

    private static final JoinPoint.StaticPart ajc$tjp_1;

    private static final JoinPoint.StaticPart ajc$tjp_2;

    private static final JoinPoint.StaticPart ajc$tjp_3;

    static {
        // The static parts must all be set before trace is assigned, because class$ is itself
        // traced and passes ajc$tjp_3 to the tracer.
        try {
            Factory factory = new Factory("AgentOperationImpl.java",
                    Class.forName("com.ibm.itim.dataservices.model.domain.AgentOperationImpl"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getAgentOperation-com.ibm.itim.dataservices.model.domain.AgentOperationImpl-java.lang.String:-filter:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-java.util.Collection-"),
                    75);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getAgentOperation-com.ibm.itim.dataservices.model.domain.AgentOperationImpl-java.lang.String:java.lang.String:-filter:attribute:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-java.util.Collection-"),
                    93);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-getALSearchBase-com.ibm.itim.dataservices.model.domain.AgentOperationImpl----java.lang.String-"),
                    149);
            ajc$tjp_3 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.model.domain.AgentOperationImpl-java.lang.String:-x0:--java.lang.Class-"),
                    47);
            // Installs the tracing logger before the first traced call, class$, runs.
            AgentOperationImplEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC();
            trace = JLogUtil.getTraceLogger(class$com$ibm$itim$dataservices$model$domain$AgentOperationImpl == null
                    ? (class$com$ibm$itim$dataservices$model$domain$AgentOperationImpl = class$("com.ibm.itim.dataservices.model.domain.AgentOperationImpl"))
                    : class$com$ibm$itim$dataservices$model$domain$AgentOperationImpl);
        } catch (Throwable undeclared) {
            // Routing the failure through rethrow$ lets a checked exception such as
            // ClassNotFoundException leave the static initializer, so class initialization fails.
            throw rethrow$(undeclared);
        }
    }

}
