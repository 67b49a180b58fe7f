package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsException;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.LdapFilterHelper;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The SystemUser Search object.
 * 
 */
public class SystemUserSearch  {

    private static PDLogger trace;

    // Trace logger field introduced by the SystemUserSearchEntryExit aspect
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$__TRC;

    /**
     * Loads a class by name, reporting the call to the trace aspect.
     * 
     * @param className the fully qualified name of the class.
     * @exception NoClassDefFoundError if the class could not be found.
     */
    static Class class$(String className) {
        JoinPoint joinPoint = Factory.makeJP(classForNameJoinPoint, null, null, className);

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        try {

            // Class.forName failure is turned into NoClassDefFoundError, so callers such as the
            // static initializer never have to handle a checked exception.
            Object tmp = Class.forName(className);
            Object return_object = tmp;
            if (SystemUserSearchEntryExit.ajc$if_1410()) {
                SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, classForNameJoinPoint);
            }

            return (Class)return_object;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Performs a LDAP search for a <code>SystemUserEntity</code> object in the LDAP directory.
     * 
     * @param dn the DistinguishedName of the <code>SystemUserEntity</code> object
     * @return the found <code>SystemUserEntity</code> object
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     * 
     */
    public SystemUserEntity lookup(DistinguishedName dn) throws ModelCommunicationException,
                    ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(lookupJoinPoint, this, this, dn);

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);


        final String thisMethod = "lookup()";

        LDAPObject ldapObj = null;
        SystemUserEntity user;
        LdapDao dao = null;

        try
        {
            dao = new LdapDao();            
            ldapObj = dao.read(dn.getAsString());
            
            // An entry without an eruid attribute cannot be built into a SystemUser, so it is
            // treated as an invalid argument rather than returned half-filled.
            AttributeValue attr = ldapObj.getAttribute("eruid");
            if (attr == null)
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_ARG");
            String userID = attr.getString();
            SystemUser se = new SystemUser(dn, userID,ldapObj.getAttributeValues());
            user = new SystemUserEntity(se);
        }
        catch (NameNotFoundException ne)
        {//if the given object is not found in the LDAP
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            Object[] params = { dn.toString(), ne.getExplanation() };
            // The DN and the server's explanation become the message tokens, so the not-found
            // message names the entry that was asked for.
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", params);
        }
        catch (LDAPServerException se)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters eh = new StandardExceptionParameters(
                            se.getRootException());
            // Server-side LDAP failures are reported as communication errors, using the message id
            // and tokens derived from the root cause rather than from the wrapper.
            throw new ModelCommunicationException(eh.getMessageId(), eh
                            .getTokens());
        }
        catch (NamingException ne)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters eh = new StandardExceptionParameters(ne);
            // Any other naming failure, for example a malformed DN, is reported as not-found
            // rather than as a communication problem.
            throw new ObjectNotFoundException(eh.getMessageId(), eh.getTokens());
        }        
        finally
        {
            try
            {
                // dao stays null if the constructor throws, so close is attempted only when a DAO
                // was actually created.
                if (dao != null)
                    dao.close();
            }
            catch (NamingException ne)
            {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            }
        }

        Object return_object = user;        
        // The after-returning advice runs only on a normal return and only when the aspect's guard
        // is enabled. Exception paths skip it.
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, lookupJoinPoint);
        }

        return (SystemUserEntity)return_object;
    }

    /**
     * Searchs an SystemUserEntity object from an LDAP by its ID.
     * 
     * @param tenantDN the DistinguishedName of the tenant of the LDAP
     * @param userID a <code>String</code> contains the user ID of the
     * SystemUserEntity
     * @return the first <code>SystemUserEntity</code> found with the given user ID
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * or the search results cannot be read
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     * 
     */
    public SystemUserEntity searchByUserID(DistinguishedName tenantDN, String userID)
                    throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByUserIDJoinPoint, this, this, tenantDN, userID);

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        SystemUserEntity sessionUser = null;

        // A null, empty or whitespace-only userID gives an empty filter here, which is reported
        // as not-found instead of being searched.
        String filter = filterize("eruid", userID);
        if (filter.equals(""))
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND");

        SearchResults results = searchByFilter(tenantDN, filter, new SearchParameters());
        try 
        {
            // Only the first match is returned. If several entries share the same eruid, which one
            // comes back depends on the order the search results are produced.
            if (results.iterator().hasNext())
                sessionUser = (SystemUserEntity) results.iterator().next();
            else
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND"); 
        }
        catch (SearchResultsException se)
        {
            // A failure while reading the results is reported as a communication problem, not as
            // not-found, keeping the message id of the original exception.
            throw new ModelCommunicationException(se.getMessageId(), se);            
        }
        finally
        {
            if (results != null)
                results.close();
        }

        Object return_object = sessionUser;        
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, searchByUserIDJoinPoint);
        }

        return (SystemUserEntity)return_object;
    }

    /*
     * Builds a filter to search the ldap for attribute=value, or an empty
     * filter when the value is blank.
     */
    private String filterize(String attrName, String value)
    {
        JoinPoint joinPoint = Factory.makeJP(filterizeJoinPoint, this, this, attrName, value);

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        String filter = "";

        
        // Whitespace-only values count as blank, so "  " produces the same empty filter as null.
        if (value != null && !value.trim().equals(""))
        {//only build a filter when a value is provided for the search
            filter = FilterFactory.create(attrName, value);            
        }
        Object return_object = filter;        
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, filterizeJoinPoint);
        }

        return (String)return_object;
    }

    /**
     * Search an SystemUserEntity objects from an LDAP using a search filter. The ldap filter will contain
     * the system user object class.
     * 
     * @param tenantDN The DistinguishedName of the tenant where to search.
     * @param filter a filter string passed in to filter the search results, for example:
     * "cn=*jo*".
     * @param params Search parameters. Use setAttributesToReturn to only return a subset
     * of attributes.
     * @return an iterator of found <code>SystemUserEntity</code> objects
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     */
    public SearchResults searchByFilter(final DistinguishedName tenantDN,
                    final String filter, final SearchParameters params)
                    throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByFilterDNJoinPoint, this, this, new Object[]{tenantDN, filter, params});

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);
        
        NamingEnumeration ldapCol = null;
        LdapDao ldapDao = null;
        LDAPSearchResults results = null;

        final String thisMethod = "searchByFilter()";

        //Create a filter expression to filter the search results
        String localFilter = FilterFactory.create(new CompoundDN(tenantDN), filter,
                        params.getScope(), "erSystemUser");

        // The search covers only the direct children of the physical context below. Any scope in
        // params is applied through the filter built above, not through this search scope.
        int ldapSearchScope = javax.naming.directory.SearchControls.ONELEVEL_SCOPE; 
        String physicalType = "SystemUser"; 
        CompoundDN scopeDN =  new CompoundDN(tenantDN);

        
        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        // The tenant DN is mapped to the container that actually holds SystemUser entries in the
        // current DIT layout. This container, not the tenant DN itself, is the search base and is
        // the DN reported if the search base does not exist.
        DistinguishedName physicalContext = layout.getPhysicalContext(scopeDN, physicalType);        
        
        try
        {
            ldapDao = new LdapDao();            
            SearchControls cons = SearchControlFactory.create(params, ldapSearchScope);                
            ldapCol = ldapDao.lazySearch(physicalContext.toString(), localFilter, cons);
            // The raw enumeration is wrapped so that each entry is turned into a SystemUserEntity
            // by SystemUserObjectFactory as the caller iterates.
            results = new LDAPSearchResults(physicalContext, ldapCol
                            , new SystemUserObjectFactory());
        }
        catch (NameNotFoundException ne)
        {//if the search base does not exist in the LDAP
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            Object[] tokens = { physicalContext.toString(), ne.getExplanation() };
            throw new ObjectNotFoundException(
                            "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
        }
        catch (LDAPServerException se)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters eh = new StandardExceptionParameters(
                            se.getRootException());
            throw new ModelCommunicationException(eh.getMessageId(), eh
                            .getTokens());
        }
        catch (NamingException ne)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters eh = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(eh.getMessageId(), eh
                            .getTokens());
        }
        finally
        {
            try
            {
                // A failure while closing the DAO is only traced. It must not replace the
                // exception already being thrown or discard results already built.
                if (ldapDao != null)
                ldapDao.close();
            }
            catch (NamingException fex)
            {
                trace.exception(Level.DEBUG_MIN, this, thisMethod, fex);
            }
        }
        Object return_object = results;        
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, searchByFilterDNJoinPoint);
        }

        return (SearchResults)return_object;
    }

    /**
     * Search an <code>SystemUserEntity</code> objects from an LDAP using a search filter. The ldap
     * filter will contain the system user object class.
     * 
     * @param searchCompoundDN The compound DN of search base.
     * @param filter a filter string passed in to filter the search results, for example:
     * "cn=*jo*".
     * @param params Search parameters. Use setAttributesToReturn to only return a subset
     * of attributes.
     * @return an iterator of found <code>SystemUserEntity</code> objects
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     */
    public SearchResults searchByFilter(final CompoundDN searchCompoundDN,
                    final String filter, final SearchParameters params)
                    throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByFilterCompoundJoinPoint, this, this, new Object[]{searchCompoundDN, filter, params});

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        // Only the first DN of the compound DN is used as the tenant. Any further DNs in it do not
        // widen the search.
        SearchResults objs = searchByFilter(searchCompoundDN.first(), filter,
                        params);
        Object return_object = objs;        
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, searchByFilterCompoundJoinPoint);
        }

        return (SearchResults)return_object;
    }

    /**
     * Searchs an SystemUserEntity objects that have the given DN as their owner.
     * 
     * @param ownerDN the DN of the owner
     * @param params Search parameters. Use setAttributesToReturn to only return a subset
     * of attributes.
     * @return an iterator of found <code>SystemUserEntity</code> objects
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     */
    public SearchResults searchByOwner(final DistinguishedName ownerDN,
                    final SearchParameters params)
                    throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByOwnerJoinPoint, this, this, ownerDN, params);

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        // A blank owner DN string leaves the filter empty, and then the search is limited only by
        // what searchByFilter adds.
        String filter = filterize("owner", ownerDN.getAsString());

        NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
                        .getNamingAuthority();
        // The tenant is derived from the owner DN itself, so the search runs in the owner's tenant
        // and no tenant argument is needed.
        DistinguishedName tenant = namer.getTenantDN(ownerDN);
        SearchResults results = searchByFilter(tenant, filter, params);
        Object return_object = results;        
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, searchByOwnerJoinPoint);
        }

        return (SearchResults)return_object;
    }

    /**
     * Searchs an SystemUserEntity objects that have the given DN as their role.
     * 
     * @param roleDN the DN of the role
     * @param params Search parameters. Use setAttributesToReturn to only return a subset
     * of attributes.
     * @return an iterator of found <code>SystemUserEntity</code> objects
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     */
    public SearchResults searchByRole(final DistinguishedName roleDN,
                    final SearchParameters params)
                    throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByRoleJoinPoint, this, this, roleDN, params);

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        String filter = filterize("erroles", roleDN.getAsString());

        NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
                        .getNamingAuthority();
        // As with owners, the tenant to search is taken from the role DN's own position in the
        // directory.
        DistinguishedName tenant = namer.getTenantDN(roleDN);
        SearchResults results = searchByFilter(tenant, filter, params);

        Object return_object = results;        
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, searchByRoleJoinPoint);
        }

        return (SearchResults)return_object;
    }

    /**
     * Search an <code>SystemUserEntity</code> objects that have the given person DN has the delegate.
     * 
     * @param tenantDN the DN of the tenant where to search
     * @param delegateDN the DN of the delegate
     * @param params Search parameters. Use setAttributesToReturn to only return a subset
     * of attributes.
     * @return an iterator of found <code>SystemUserEntity</code> objects
     * @throws ModelCommunicationException if communication with the LDAP server fails
     * @throws ObjectNotFoundException if an <code>SystemUserEntity</code> object does not exist or in
     * certain cases of invalid input
     */
    public SearchResults searchByDelegate(final DistinguishedName tenantDN,
                    final DistinguishedName delegateDN, final SearchParameters params)
                    throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByDelegateJoinPoint, this, this, new Object[]{tenantDN, delegateDN, params});

        SystemUserSearchEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(joinPoint);

        // Matches delegate values that begin with the escaped delegate DN
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append("erdelegate");        
        buffer.append("=");
        // The DN is escaped so that characters with special meaning in a filter, such as
        // parentheses or an asterisk inside the DN, are matched literally and cannot change the
        // structure of the filter.
        buffer.append(LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(delegateDN.toString()));
        // The trailing asterisk makes this a prefix match. For a delegate DN of "cn=a" the filter
        // is "(erdelegate=cn=a*)", so stored values that continue past the DN also match.
        buffer.append("*)");
        String filter = buffer.toString();

        SearchResults results = searchByFilter(tenantDN, filter, params);

        Object return_object = results;
        if (SystemUserSearchEntryExit.ajc$if_1410()) {
            SystemUserSearchEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(return_object, searchByDelegateJoinPoint);
        }

        return (SearchResults)return_object;
    }

    /**
     * The class holds no instance state, so instances can be created freely. All connections are
     * opened and closed within each call.
     */
    public SystemUserSearch() {
    }

    // Added by AspectJ
    private static final JoinPoint.StaticPart lookupJoinPoint;
    private static final JoinPoint.StaticPart searchByUserIDJoinPoint;
    private static final JoinPoint.StaticPart filterizeJoinPoint;
    private static final JoinPoint.StaticPart searchByFilterDNJoinPoint;
    private static final JoinPoint.StaticPart searchByFilterCompoundJoinPoint;
    private static final JoinPoint.StaticPart searchByOwnerJoinPoint;
    private static final JoinPoint.StaticPart searchByRoleJoinPoint;
    private static final JoinPoint.StaticPart searchByDelegateJoinPoint;
    private static final JoinPoint.StaticPart classForNameJoinPoint;
    static Class systemUserSearchClass;

    static {
        try {
          Factory factory = new Factory("SystemUserSearch.java", Class.forName("com.ibm.itim.dataservices.model.system.SystemUserSearch"));
          
          
          lookupJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-lookup-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.DistinguishedName:-dn:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.system.SystemUserEntity-"), 87);
          searchByUserIDJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-searchByUserID-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.DistinguishedName:java.lang.String:-tenantDN:userID:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.system.SystemUserEntity-"), 141);
          filterizeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2-filterize-com.ibm.itim.dataservices.model.system.SystemUserSearch-java.lang.String:java.lang.String:-attrName:value:--java.lang.String-"), 163);
          searchByFilterDNJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-searchByFilter-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.DistinguishedName:java.lang.String:com.ibm.itim.dataservices.model.SearchParameters:-tenantDN:filter:params:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.SearchResults-"), 194);
          searchByFilterCompoundJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-searchByFilter-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.CompoundDN:java.lang.String:com.ibm.itim.dataservices.model.SearchParameters:-searchContext:filter:params:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.SearchResults-"), 267);
          searchByOwnerJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-searchByOwner-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.SearchParameters:-ownerDN:params:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.SearchResults-"), 293);
          searchByRoleJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-searchByRole-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.SearchParameters:-roleDN:params:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.SearchResults-"), 326);
          searchByDelegateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-searchByDelegate-com.ibm.itim.dataservices.model.system.SystemUserSearch-com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.DistinguishedName:com.ibm.itim.dataservices.model.SearchParameters:-tenantDN:delegateDN:params:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.SearchResults-"), 358);
          classForNameJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.model.system.SystemUserSearch-java.lang.String:-x0:--java.lang.Class-"), 63);
            // The aspect's trace field is initialised before the trace logger below is created, so
            // both loggers exist before any method of this class can run.
            SystemUserSearchEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC();
        
            // The Class object is cached in systemUserSearchClass, so the lookup through class$
            // runs at most once while the field stays set.
            trace = JLogUtil.getTraceLogger(
             (systemUserSearchClass == null ? (systemUserSearchClass = class$( "com.ibm.itim.dataservices.model.system.SystemUserSearch")):systemUserSearchClass));
          
        } catch(Throwable e) { throw rethrow(e); }
      }
    /**
     * The unchecked cast lets a checked Throwable be thrown without being declared or wrapped.
     * Writing "throw rethrow(e)" at the call site also tells the compiler that the catch block
     * always ends by throwing, which the static final join point fields need.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows any throwable without declaring it
        throw (T)thrown;
    }
}
