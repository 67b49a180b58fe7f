package com.ibm.itim.apps.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.util.Response;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;

/**
 * Provides functionality to manage accounts.
 */
public class AccountManager {

	/**
	 * Every public method follows the same shape. It creates a bean, makes one call under the
	 * platform subject, converts the result for the caller, and removes the bean in a finally
	 * block.
	 */
	private Subject subject;
	
	private PlatformContextImpl platform;

	public AccountManager(PlatformContext platform, Subject subject)
	{
		// This is the caller's subject. It supplies the signed token for each bean call, and it is
		// handed to every Request, ServiceMO, AccountMO and results object created here.
		this.subject = subject;
		// The context is looked up again by its ID to get the implementation registered under it.
		// doAs, the EJB cache and the platform subject used for every call all come from this
		// object.
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
	}
	
	/**
	 * Create a request to create an account for the given owner using the given service.
	 * @param owner Identity who will own the account once it is provisioned
	 * @param service Service for which to create account
	 * @param subject Information attributes of the account
	 * @param scheduledTime Date at which the account must be created
	 * @return Registrar information about the request
	 * @throws ApplicationException
	 * @throws AuthorizationException Thrown if the current user does not have the authority
	 * to create the specified account on the specified service for the specified owner
	 * @throws SchemaViolationException
	 * @throws RemoteException
	 */
	public Request createAccount(final PersonMO owner, 
								 final ServiceMO service,
								 final Account subject,
								 final Date scheduledTime) 
	throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException
	{
		Request request = null;
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName personDN = owner.getDistinguishedName();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final Account fSubject = subject;
		final Date fScheduledTime = scheduledTime;
		
		try
		{
			try
			{
				// The bean runs under the platform's own subject. The caller's identity reaches it
				// only through the signed token taken from this.subject.
				Long processID = (Long)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						// run() must return an Object, so the primitive process ID is boxed here
						// and unboxed again when the Request is built.
						long processID = acctMgr.createAccount(getSignedToken(),
															   personDN,
															   serviceDN,
															   fSubject,
															   fScheduledTime);
						return new Long(processID);
				   }});		
				
				// The Request is bound to the caller's subject, not to the platform subject used
				// for the bean call.
				request = new Request(this.platform, this.subject, processID.longValue());
			}
			catch (PrivilegedActionException pe)
			{
				// The cause is rethrown as a new exception of the same type built from its
				// message. The RemoteException copy carries the message only, with no cause
				// attached. A cause of any type not tested below matches nothing, so the method
				// goes on and returns a null request.
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
				
				if (e instanceof SchemaViolationException)
					throw new SchemaViolationException(e.getMessage(), e);
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			// Removal runs in its own doAs, so it executes under the platform subject even when
			// the call above failed. Whatever it throws is discarded, so it cannot replace the
			// exception or result already on its way out.
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return request;
	}
	
	/**
	 * Returns all services for which the given user is authorized to create or manage accounts.
	 * @param subject Identity for whom to return services
	 * @param locale Locale in which to resolve internationalized service names
	 * @return Vector of ServiceMO
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * @throws RemoteException
	 */
	public Collection getAuthorizedServices(final PersonMO subject, final Locale locale)
	throws RemoteException, AuthorizationException, ApplicationException
	{
		// This starts empty, so the result is a Vector, not null, even when the action fails with
		// a cause that none of the tests below match.
		Collection result = new Vector(0);
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName personDN = subject.getDistinguishedName();
		final Locale fLocale = locale;
		
		try
		{
			try
			{
				Collection services = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						return acctMgr.getAuthorizedServices(getSignedToken(), personDN, fLocale);
				   }});
				
				// Each directory object becomes a ServiceMO that holds only its DN, bound to this
				// platform and the caller's subject. If the bean returns no services, the empty
				// Vector is returned.
				Iterator it = services.iterator();
				while (it.hasNext())
				{
					DirectoryObject service = (DirectoryObject)it.next();
					result.add(new ServiceMO(this.platform, this.subject, service.getDistinguishedName()));
				}
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return result;
	}
	
	/**
	 * Get the set of account parameters for the given owner using the given service.
	 * @param owner Person who will own the account
	 * @param service Service whose account is inquired about
	 * @return AttributeValues
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * @throws RemoteException
	 */
	public AttributeValues getAccountParameters(final PersonMO owner, final ServiceMO service)
	throws RemoteException, AuthorizationException, ApplicationException
	{
		// This is returned as is if the action fails with a cause that none of the tests below
		// match.
		AttributeValues result = new AttributeValues();
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName personDN = owner.getDistinguishedName();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		
		try
		{
			try
			{
				result = (AttributeValues)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
					   return acctMgr.getAccountParameters(getSignedToken(), personDN, serviceDN);
				   }});
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return result;
	}
	
	
	/**
	 * Return the set of all non-complaint accounts for all persons associated with
	 * the current user.
	 * @param results SearchsResultsMO that will contain the results of the search.
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public void getNonCompliantAccounts(final SearchResultsMO results)
	throws RemoteException, ApplicationException
	{
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final SearchResultsMO fResults = results;
		
		try
		{
			try
			{
				Collection nonCompliantAccounts = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
					   return acctMgr.getNonCompliantAccounts(getSignedToken());
				   }});
				
				// The results object is bound to this manager's platform and the caller's subject
				// before it receives the raw collection. If the bean call fails, none of its
				// fields are touched.
				results.platform = this.platform;
				results.subject = this.subject;
				results.setSearchResults(nonCompliantAccounts);
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return;
	}
	
	/**
	 * Return the set of all non-complaint accounts for a specified service.
	 * @param service Service against which the compliance check should be performend.
	 * @param results SearchResultsMO that will contain the results of the search.
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public void getNonCompliantAccounts(final ServiceMO service, final SearchResultsMO results)
	throws RemoteException, ApplicationException
	{
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final SearchResultsMO fResults = results;
		
		try
		{
			try
			{
				Collection nonCompliantAccounts = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						return acctMgr.getNonCompliantAccounts(getSignedToken(), serviceDN);
				   }});
				
				results.platform = this.platform;
				results.subject = this.subject;
				results.setSearchResults(nonCompliantAccounts);
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return;
	}

	
	/**
	 * Indicate if the given account is complaint against it's service & owner policy.
	 * @param subject Account instance to check
	 * @param errors Collection into which to add the list of errors (policy violations)
	 * @return boolean Value indicating whether (true) or not (false) the current account is in compliance with its service
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * @throws RemoteException
	 */
	public boolean isAccountCompliant(final AccountMO subject, final Collection errors)
	throws RemoteException, AuthorizationException, ApplicationException
	{
		// This stays false if the action fails with a cause that none of the tests below match.
		boolean result = false;
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName accountDN = subject.getDistinguishedName();
		final Collection fErrors = errors;
		// This is preset so that response is never null where it is read after the finally block.
		Response response = new Response(true);
		
		try
		{
			try
			{
				response = (Response)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						return acctMgr.isAccountCompliant(getSignedToken(), accountDN);
				   }});
				 
				result = response.getStatus();
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		// Errors are added only when the account is not compliant, after the bean has been
		// removed. In that case errors must be non-null, and the response result must be a
		// Collection.
		if (!result)
			errors.addAll((Collection)response.getResult());

		return result;
	}
	
	
	/**
	 * Check the given account parameters to see if they are complaint against the account
	 * owner and service policy.
	 * @param owner PersonMO for which to perform compliance check
	 * @param service ServiceMO against whose policy the compliance check is performed
	 * @param params AttributeValues to check
	 * @param errors Collection into which to add the list of errors (policy violations)
	 * @return boolean Value indicating whether (true) or not (false) the current account is in compliance with its service
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * @throws RemoteException
	 */
	public boolean isAccountCompliant(
		final PersonMO owner,
		final ServiceMO service,
		final AttributeValues params,
		final Collection errors)
	throws RemoteException, AuthorizationException, ApplicationException
	{
		boolean result = false;
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName personDN = owner.getDistinguishedName();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final AttributeValues fAttrVals = params;
		final Collection fErrors = errors;
		Response response = new Response(true);
		
		try
		{
			try
			{
				response = (Response)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						return acctMgr.isAccountCompliant(getSignedToken(), personDN, serviceDN, fAttrVals);
				   }});
				
				result = response.getStatus();
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}

		// Same rule as the other overload: violations are appended only when the result is false,
		// and the response result is cast to Collection.
		if (!result)
			errors.addAll((Collection)response.getResult());

		return result;
	}
	
	
	/**
	 * Check the given account parameters against the owner and service policy and return
	 * the compliance details.
	 */
	public Compliance checkAccountCompliance(final PersonMO owner,
											  final ServiceMO service,
											  final AttributeValues params) 
		throws RemoteException, AuthorizationException, ApplicationException
	{
		Compliance result = null;
		// The token is fetched before the bean is created, so a failure here leaves no bean that
		// needs removing.
		final AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName ownerDN = owner.getDistinguishedName();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final AttributeValues fParams = params;
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		// The bean's answer replaces this on success. If the action fails with a cause other than
		// the three tested below, this empty Compliance is what gets returned.
		result = new Compliance();
						
		try {
			result = (Compliance)this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() { public Object run() throws Exception {
            	Compliance retVal = acctMgr.checkAccountCompliance(signedToken, ownerDN,serviceDN, fParams);
				return retVal;
			   
			   }});
		}
		catch(PrivilegedActionException pe) {
			// Unlike the other methods, this one rethrows the original exception instances,
			// keeping their type, stack and cause.
			Exception e = pe.getException();
			if(e instanceof RemoteException)
				throw (RemoteException)e;
			else if(e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			else if(e instanceof ApplicationException)
				throw (ApplicationException)e;
		}
		finally {
			
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return result;
	}
	
	
	/**
	 * Get all the accounts owned by a given person.
	 * @param person Person for whom to find the accounts
	 * @param locale Locale of the current user
	 * @return Vector of AccountMO objects
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public Collection getAccounts(final PersonMO person, final Locale locale)
	throws RemoteException, ApplicationException
	{
		Collection result = new Vector(0);
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName personDN = person.getDistinguishedName();
		final Locale fLocale = locale;
		
		try
		{
			try
			{
				Collection accounts = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						return acctMgr.getAccounts(getSignedToken(), personDN, fLocale);
				   }});				
				
				// Each directory object becomes an AccountMO that holds only its DN, bound to this
				// platform and the caller's subject. If there are no accounts, the empty Vector is
				// returned.
				Iterator it = accounts.iterator();
				while (it.hasNext())
				{
					DirectoryObject account = (DirectoryObject)it.next();
					result.add(new AccountMO(this.platform, this.subject, account.getDistinguishedName()));
				}
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return result;
	}
	
	/**
	 * Get all the accounts for a given user id on the given service.
	 * @param service Service for which to find the account
	 * @param uid User id for which to find the account
	 * @return Vector of AccountMOs
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public Collection getAccounts(final ServiceMO service, final String uid)
	throws RemoteException, ApplicationException
	{
		Collection result = new Vector(0);
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final String fUid = uid;
		
		try
		{
			try
			{
				Collection accounts = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						return acctMgr.getAccounts(getSignedToken(), serviceDN, fUid);
				   }});				
				
				Iterator it = accounts.iterator();
				while (it.hasNext())
				{
					DirectoryObject account = (DirectoryObject)it.next();
					result.add(new AccountMO(this.platform, this.subject, account.getDistinguishedName()));
				}
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return result;
	}
	
	/**
	 * Get a list of accounts for the given service having an attribute with a given value.
	 * @param service Service for which to find accounts
	 * @param attributeName Name of the attribute to query
	 * @param attributeValue Value of the attribute to query
	 * @return Vector of AccountMOs
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public Collection getAccounts(
		final ServiceMO service,
		final String attributeName,
		final Object attributeValue)
	throws RemoteException, ApplicationException
	{
		Collection result = new Vector(0);
		
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final String fAttributeName = attributeName;
		final Object fAttributeValue = attributeValue;
		
		try
		{	
			try
			{
				Collection accounts = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception {
						return acctMgr.getAccounts(getSignedToken(), serviceDN, fAttributeName, fAttributeValue);
				   }});				
				
				Iterator it = accounts.iterator();
				while (it.hasNext())
				{
					DirectoryObject account = (DirectoryObject)it.next();
					result.add(new AccountMO(this.platform, this.subject, account.getDistinguishedName()));
				}
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return result;
	}
	
	/**
	 * Get a list of accounts for the given service having an attribute with a given value.
	 * @param service Service for which to find accounts
	 * @param attributeName Name of the attribute to query
	 * @param attributeValue Value of the attribute to query
	 * @param results SearchResultsMO to hold the results
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	public void getAccounts(
			final ServiceMO service,
			final String attributeName,
			final Object attributeValue,
			final SearchResultsMO results)
	throws RemoteException, ApplicationException
	{
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName serviceDN = service.getDistinguishedName();
		final String fAttributeName = attributeName;
		final Object fAttributeValue = attributeValue;
		final SearchResultsMO fResults = results;
		
		try
		{
			try
			{
				Collection accounts = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception {
						return acctMgr.getAccounts(getSignedToken(), serviceDN, fAttributeName, fAttributeValue);
				   }});
				   
				// The raw collection is handed over as returned, not converted to AccountMO, after
				// the results object is bound to this platform and the caller's subject.
				results.platform = this.platform;
				results.subject = this.subject;
				results.setSearchResults(accounts);
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return;
	}

	/**
	 * Adopt a collection of orphaned accounts.
	 * @param ownerDN DistinguishedName of the user who is to be assigned ownership of the
	 * given accounts
	 * @param accounts Collection of String containing the distinguished names of the accounts
	 * to adopt
	 * @throws ApplicationException
	 * @throws AuthorizationException Thrown if user does not have the authority
	 * to adopt the given accounts
	 * @throws RemoteException
	 */
	public void adopt(final DistinguishedName ownerDN, final Collection accounts)
	throws RemoteException, AuthorizationException, ApplicationException
	{
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final DistinguishedName fownerDN = ownerDN;
		final Collection fAccounts = accounts;
		
		try
		{
			try
			{
				Collection result = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception {
						acctMgr.adopt(getSignedToken(), fownerDN, fAccounts);
						return null;
				   }});
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();

				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
	}

	
	/**
	 * Make a collection of accounts that are currently being managed orphaned.
	 * @param accounts Collection of String containing the distinguished names of the accounts
	 * to orphan
	 * @throws ApplicationException
	 * @throws AuthorizationException Thrown if user does not have the authority
	 * to orphan the given accounts
	 * @throws RemoteException
	 */
	public void orphan(final DistinguishedName userDN, final Collection accounts)
	throws RemoteException, AuthorizationException, ApplicationException
	{
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final Collection fAccounts = accounts;
		
		try
		{
			try
			{
				Collection result = (Collection)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception {
						acctMgr.orphan(getSignedToken(), fAccounts);
						return null;
				   }});
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();

				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
	}

	/**
	 * Make a request to suspend a collection of accounts
	 * @param accounts Collection of String containing the distinguished names of the accounts
	 * to suspend
	 * @param scheduledTime Time at which the request must be initiated
	 * @return Request
	 * @throws ApplicationException
	 * @throws AuthorizationException Thrown if user does not have the authority
	 * to suspend the given accounts
	 * @throws RemoteException
	 */
	public Request suspend(final Collection accounts, final Date scheduledTime)
	throws RemoteException, ApplicationException, AuthorizationException
	{
		Request request = null;
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final Collection fAccounts = accounts;
		final Date fscheduledTime = scheduledTime;
		
		try
		{
			try
			{
				// Same shape as createAccount: the process ID is boxed to cross run() and becomes
				// a Request bound to the caller's subject.
				Long processID = (Long)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						long processID = acctMgr.suspend(getSignedToken(), fAccounts, fscheduledTime);
						return new Long(processID);
				   }});
				
				request = new Request(this.platform, this.subject, processID.longValue());
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return request;
	}
	
	/**
	 * This method will issue a request to restore a collection of accounts
	 * @param accounts Collection of String containing the distinguished names of the accounts
	 * to restore
	 * @param scheduledTime Time at which the request must be initiated
	 * @return Request
	 * @throws ApplicationException
	 * @throws AuthorizationException Thrown if user does not have the authority
	 * to restore the given accounts
	 * @throws RemoteException
	 */
	public Request restore(final Collection accounts, final Date scheduledTime)
	throws RemoteException, ApplicationException, AuthorizationException
	{
		Request request = null;
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final Collection fAccounts = accounts;
		final Date fscheduledTime = scheduledTime;
		
		try {
			try
			{
				Long processID = (Long)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						long processID = acctMgr.restore(getSignedToken(), fAccounts, fscheduledTime);
						return new Long(processID);
				   }});
				
				request = new Request(this.platform, this.subject, processID.longValue());
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return request;
	}
	

	/**
	 * This method will issue a request to remove a collection of accounts
	 * @param accounts Collection of String containing the distinguished names of the accounts
	 * to remove
	 * @param scheduledTime Time at which the request must be initiated
	 * @return Request
	 * @throws ApplicationException
	 * @throws AuthorizationException Thrown if user does not have the authority
	 * to remove the given accounts
	 * @throws RemoteException
	 */
	public Request remove(final Collection accounts, final Date scheduledTime)
	throws RemoteException, ApplicationException, AuthorizationException
	{
		Request request = null;
		final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
		final Collection fAccounts = accounts;
		final Date fscheduledTime = scheduledTime;
		
		try {
			try
			{
				Long processID = (Long)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception
				   {
						long processID = acctMgr.remove(getSignedToken(), fAccounts, fscheduledTime);
						return new Long(processID);
				   }});
				
				request = new Request(this.platform, this.subject, processID.longValue());
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				if (e instanceof RemoteException)
					throw new RemoteException(e.getMessage());
				
				if (e instanceof ApplicationException)
					throw new ApplicationException(e.getMessage(), e);
				
				if (e instanceof AuthorizationException)
					throw new AuthorizationException(e.getMessage(), e);
			}
		}
		finally
		{
			try
			{
				this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {  public Object run() throws Exception {
							acctMgr.remove();
							return null;
					   }});
			}
			catch (Throwable undeclaredException) {/* ignore */}
		}
		
		return request;
	}
	
	/**
	 * Returns the user's DistinguishedName as a DistinguishedName (not as a PersonMO)
	 * @return DistinguishedName
	 * @throws ApplicationException
	 */
	private DistinguishedName getUser() throws ApplicationException
	{
		// This fails with the not-allowed message key when the subject carries no
		// PlatformPrincipal. Otherwise the principal's name is parsed as the DN.
		PlatformPrincipal principal = PlatformPrincipal.getPrincipal(this.subject);
		if (principal == null)
			throw new ApplicationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		return new DistinguishedName(principal.getName());
	}

	/**
	 * Get a handle to the EJB account management bean
	 * @return AccountManager
	 * @throws ApplicationException
	 * @throws RemoteException
	 */
	protected com.ibm.itim.apps.ejb.account.AccountManager getAccountManager() throws ApplicationException, RemoteException
	{
		try
		{
			try
			{
				// Every call creates a new session bean from the cached home. The caller owns that
				// bean and must call remove() on it when done, which every public method here does
				// in its finally block.
				com.ibm.itim.apps.ejb.account.AccountManager acctMgr = (com.ibm.itim.apps.ejb.account.AccountManager)this.platform.doAs(this.platform.getSubject(), 
						new PrivilegedExceptionAction() { public Object run() throws Exception {
						// The home is fetched from the platform's EJB cache under
						// "enroleejb.AccountManagerHome" and cast to AccountManagerHome.
						AccountManagerHome acctMgrHome = 
							(AccountManagerHome)AccountManager.this.platform.getEJBCache().getHome("enroleejb.AccountManagerHome", classForName("com.ibm.itim.apps.ejb.account.AccountManagerHome"));
						return acctMgrHome.create();
				   }});

				return acctMgr;
			}
			catch (PrivilegedActionException pe)
			{
				Exception e = pe.getException();
				
				// A failure inside the action, including the home lookup or create(), comes out as
				// ApplicationException with this message key and the original exception as its
				// cause.
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			}
		}
		catch (Throwable undeclaredException)
		{
			throw rethrow(undeclaredException);
		}
	}


	/**
	 * The token comes from the caller's subject, not the platform's. Each method fetches it inside
	 * its doAs action, once per bean call.
	 */
	private AuthenticationObject getSignedToken() throws ApplicationException {
		return AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
	}


	/**
	 * This turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can
	 * sit inside an expression without its own catch.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	// Rethrows the given throwable unchanged without having to declare it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
