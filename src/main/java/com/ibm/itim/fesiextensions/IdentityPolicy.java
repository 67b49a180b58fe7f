package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSFunctionAdapter;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

public class IdentityPolicy implements JSExtension, IdentityPolicyRuntimeContext, FESIExtensionConstants
{
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$__TRC;
  /**
   * The name is resolved through classForName at class load. If that fails, a NoClassDefFoundError
   * is raised.
   */
  private static final String CLASS_NAME = classForName("com.ibm.itim.fesiextensions.IdentityPolicy").getName();

  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
  private static final SystemLog messageLogger = SystemLog.getInstance();

  /**
   * Creates and registers IdentityPolicy object in FESI global object.
   */
  public void initializeExtension(final JSGlobalObject go) throws JSException
  {
    final JSObject prototype = go.makeJSObject();
    prototype.setMember("userIDExists", new JSFunctionAdapter() 
    {
      public Object doCall(JSObject thisObject, Object[] args) throws JSException 
      {
        // At least the uid is required. The error names the full signature for the script author.
        if (args.length < 1) 
        {
          final String errorType = "com.ibm.itim.script.ScriptEvaluator.CUSTOM_ERROR_INVALID_FUNCTION_ARGUMENTS";
          final Object[] errorValues = new Object[] {"IdentityPolicy.userIDExists(String uid, Boolean checkAllServices, Boolean checkRecycleBin)"};
          throw new CustomJSException(errorType, errorValues);
        }

        boolean checkAllServices = false, checkRecycleBin = false;
        // A second argument that is not a Boolean is ignored, so checkAllServices stays false
        // rather than failing.
        if (args.length >= 2 && args[1] instanceof Boolean) 
        {
          checkAllServices =  ((Boolean) args[1]).booleanValue();
        }       

        // The same rule applies to the third argument: anything but a Boolean leaves
        // checkRecycleBin false.
        if (args.length >= 3 && args[2] instanceof Boolean) 
        {
          checkRecycleBin = ((Boolean) args[2]).booleanValue();
        }
    
        // The uid is the string form of the first argument, so a script number such as 42 is
        // searched as "42".
        return userIDExists(thisObject, args[0].toString(), checkAllServices, checkRecycleBin); 
      }
    });
    // The instance is built on the prototype, so scripts reach the function as
    // IdentityPolicy.userIDExists.
    final JSObject obj = go.makeJSObject(prototype);
    go.setMember("IdentityPolicy", obj);
  }

  private Boolean userIDExists(JSObject thisObject, String uid, boolean checkAllServices,
      boolean checkRecycleBin) throws JSException 
  {      
    try
    {
      // The script global PERSON may hold either a PersonEntity or a bare Person. Both are reduced
      // to the Person directory object.
      Object subjectObj = thisObject.getGlobalObject().getMember( "PERSON" );
      Person person = null;
      if( subjectObj instanceof PersonEntity )
      {
        PersonEntity personEntity = (PersonEntity) subjectObj;
        person = (Person) personEntity.getDirectoryObject();  
      } 
      else if( subjectObj instanceof Person )
      {
        person = (Person) subjectObj;
      }
      boolean bRes = false;
      ServiceEntity service = (ServiceEntity) thisObject.getGlobalObject().getMember( "SERVICE" );  
      bRes = userIDExists(service, person, uid, checkAllServices, checkRecycleBin);
      return new Boolean(bRes);
    } 
    catch (RuntimeException e) 
    {
      // Runtime exceptions pass through as they are. Only checked exceptions are wrapped below,
      // which keeps the original cause on the JSException.
      throw e;
    } 
    catch (Exception e) 
    {
      throw new JSException(e.getMessage(), e);
    }
  }


  /**
   * Boolean value is returned. true: A user ID with the same value exists on
   * the target service, or a user ID with the same value exists on all
   * services that satisfy this profile regexp, depending on the value of the
   * checkAllServices argument. false: A user ID with the same value does not
   * exist on the target services.
   *
   * @return 
   * true if the uid was found to be in use on the service (or on any
   * service when checkAllServices is set), else false.
   *
   * @throws ModelCommunicationException
   * If Runtime systemError while accessing the directory.
   */
  private boolean userIDExists(ServiceEntity service, Person person, String uid, 
             boolean checkAllServices, boolean checkRecycleBin)
              throws ModelCommunicationException
  {  
     boolean tf = false;
    
     // if it was a hosted account, we must resolve the service that the 
     // hosted account resides on.
     service = resolveRealService( service );
    
     // get current naming authority
     NamingAuthority na = DITLayoutManager.getInstance().getLayout().
                                   getNamingAuthority();
    
     DistinguishedName tenantDN = na.getTenantDN( 
                 person.getDistinguishedName() );
    
     DistinguishedName orgDN = na.getOrganizationDN( 
                 person.getDistinguishedName());
          
     // search scope is the naming context of the person's tenant and
     // organization
     CompoundDN cdn = new CompoundDN();
     // The search always covers the person's tenant and organization. When checkAllServices is
     // false, the service DN is appended to narrow the search to that one service.
     cdn.append(tenantDN);
     cdn.append(orgDN);
           
     //  check if the search applies to all services or just this one.
     DistinguishedName serviceDN = service.getDistinguishedName();
     if (!checkAllServices)
     {
       cdn.append(serviceDN);
     }

     AccountSearch accountSearch = new AccountSearch();
     SearchParameters sp = new SearchParameters();
     sp.setScope(SearchParameters.SUBTREE_SCOPE);
     try 
     {
       Collection entities =
           accountSearch.searchByUserID(cdn, uid, sp, checkRecycleBin);

       // need to determine if the userid is already in use
       
       traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "userIDExists", 
            "service: " + service + ", person: " + person + 
            ", userid: " + uid +  
            ", accounts size: " + entities.size());
              
       // An empty result means the uid is free. The search may also report "none found" by
       // throwing ObjectNotFoundException, which likewise yields false.
       if (entities.size() > 0)  // list of accounts with this uid
       {
         tf = checkUidUsage( service, person, entities, checkAllServices );
       }

     } 
     catch (ObjectNotFoundException onfe) // nothing with this uid found
     {  
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "userIDExists", 
            "No accounts found");
       
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "userIDExists", 
            onfe.getMessage() );
       
        tf = false;
     }

     return tf;
  }
  
  /**
   * @return true if one of the accounts has no valid owner or service, or
   * resides on the given service (any service when checkAllServices is set),
   * else false.
   */
  private boolean checkUidUsage(ServiceEntity service, Person person,
                           Collection entities, boolean checkAllServices)
          throws ModelCommunicationException
  {
     // This starts as true only when there are accounts. Every loop pass either overwrites it or
     // breaks, so with no accounts the result is false.
     boolean tf = entities.size() > 0;
      
     // get distinguished name of person that this profile policy pertains
     // to.
     DistinguishedName personDN = person.getDistinguishedName();
        
     //  DN of the service that this policy pertains to
     DistinguishedName serviceDN = service.getDistinguishedName();
     
     // iterate through all the returned accounts
     for (Iterator iter = entities.iterator(); iter.hasNext();)
     {
       AccountEntity account = (AccountEntity) iter.next();
       DistinguishedName service1DN = null;
       DistinguishedName ownerDN = null;       
       // The account DN is used only in the trace message when the account's service cannot be
       // found.
       String strAccountDN = account.getDistinguishedName().getAsString();
       
       // get service that this account exists on
       try 
       {
          ServiceEntity service1 = account.getService();
          service1 = resolveRealService( service1 );
          service1DN = service1.getDistinguishedName();
       } 
       catch (ObjectNotFoundException fe)
       {
         traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkUidUsage", 
             "uid [" + strAccountDN + "] has an invalid service.");
       }
       
       // get owner of this account
       try {
             // An account whose owner cannot be resolved keeps ownerDN null. It then counts as
             // using the uid.
             PersonEntity owner = account.getOwner();
              
             if (owner != null)
               ownerDN = owner.getDistinguishedName();
            } 
       catch (ModelIntegrityException fe)
       {
         // owner could not be resolved; treated as having no owner
         traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, 
                "checkUidUsage", fe);
       } 
       
       // If one of the accounts uid is invalid then there is no need to check
       // the rest of the accounts.
       if(ownerDN == null)
       {
         // An orphan account, one with no resolvable owner, still holds the uid, so it is reported
         // as in use without checking the rest.
         tf = true;
         break;
       } else if( service1DN == null )
       { 
          // account without a resolvable service: the uid counts as in use
          tf = true;
          break;
       } 
       else // account has both an owner and a service
       { 
         if (!checkAllServices )
         {
            // Without checkAllServices, an account only matches when its resolved service DN
            // equals the target's resolved service DN.
            tf = (true && serviceDN.equals(service1DN));
         } 
         else
         {  // any account with the same userid is a match
            tf = true;
         }
         // a match makes checking the remaining accounts unnecessary
         if (tf)
         {
            // Breaking on the first match is required: a later account on another service would
            // set the flag back to false.
            break;
         }
       }
     } // end for
     return tf;
  }
    
  /**
   * If service instanceof HostedServiceEntity then
   * we need to resolve the service that this hosted service is hosted
   * on.  Else use current service argument.
   */
  private ServiceEntity resolveRealService( ServiceEntity service )
  {
    ServiceEntity hostServiceEntity = null;
    // Only hosted services are looked up. Any other service is returned unchanged.
    if( service instanceof HostedServiceEntity )
    {
      try
      {
        HostedService hostedService = (HostedService)service.
                                             getDirectoryObject();
        DistinguishedName hostDN = hostedService.getHostDN();
      
        ServiceSearch ss = new ServiceSearch();
        hostServiceEntity = ss.lookup( hostDN );         
      } 
      catch (ObjectNotFoundException onfe)
      {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "resolveRealService", 
            "service: " + service, onfe.getMessage() );
        
      }
      catch (ModelCommunicationException mce)
      {
        traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "resolveRealService", mce);
      
      }
    }    
    
    // If the host lookup fails or finds nothing, the hosted service itself is used, so callers
    // never receive null from a non-null input.
    ServiceEntity resolved = (hostServiceEntity == null ) ? 
                                                  service : hostServiceEntity; 
    return resolved;                                                   
  } 

  /** needed for getName.
   * 
   * @throws NoClassDefFoundError
   * Thrown when class is not loaded. 
   */
  static Class classForName(String className)
  {
    Class loaded;
    try {
    	loaded = Class.forName(className);
    } catch (ClassNotFoundException e) {
        // The checked lookup failure is turned into an Error so it can be raised from a static
        // field initializer.
        throw new NoClassDefFoundError(e.getMessage());
    }
    return loaded;
  }
}
