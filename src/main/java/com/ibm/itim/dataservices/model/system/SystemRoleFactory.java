/*
 * Creates system role entries in the LDAP directory and returns each one wrapped as a
 * SystemRoleEntity. The organizational-container overload takes that container's logical name
 * context, drops its element at index 0 and delegates to the CompoundDN overload. That overload
 * copies the role's attributes, stamps a new erglobalid and an erparent, asks the naming authority
 * for a DN under the tenant, adds object classes, inserts the entry through LdapDao and maps
 * naming failures to model exceptions. Both create methods and classForName call
 * SystemRoleFactoryEntryExit's entry advice first, and call its exit advice only when that class's
 * shared logging flag is set. The static initializer builds the AspectJ join-point descriptions
 * those calls pass and sets up the trace loggers.
 */
package com.ibm.itim.dataservices.model.system;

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
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.NoSuchElementException;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributesException;

public class SystemRoleFactory {

  /**
   * Logger used only to trace exceptions caught in create; it is set at the end of the static
   * initializer.
   */
  private static PDLogger trace;
  static Class ownClass;
  /**
   * Trace logger written through SystemRoleFactoryEntryExit's set dispatch and read by that
   * class's entry and exit advice; it stays null until the static initializer runs its init
   * dispatch.
   */
  public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$__TRC;
  /**
   * Static join-point descriptions, one for each traced method, passed to the entry advice through
   * makeJP and passed directly to the exit advice.
   */
  private static final org.aspectj.lang.JoinPoint.StaticPart createOrgJP;
  private static final org.aspectj.lang.JoinPoint.StaticPart createCompoundJP;
  private static final org.aspectj.lang.JoinPoint.StaticPart classForNameJP;

  static {
    try {
      org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("SystemRoleFactory.java", Class.forName("com.ibm.itim.dataservices.model.system.SystemRoleFactory"));
      createOrgJP = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.system.SystemRoleFactory-com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.system.SystemRole:-logicalContext:role:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.system.SystemRoleEntity-"), 65);
      createCompoundJP = factory.makeSJP("method-execution", factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.system.SystemRoleFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.system.SystemRole:-logicalContext:role:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.system.SystemRoleEntity-"), 95);
      classForNameJP = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.dataservices.model.system.SystemRoleFactory-java.lang.String:-x0:--java.lang.Class-"), 41);
      SystemRoleFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC();
      ownClass = (ownClass != null) ? ownClass : (ownClass = classForName("com.ibm.itim.dataservices.model.system.SystemRoleFactory"));
      trace = JLogUtil.getTraceLogger(ownClass);
    } catch (ClassNotFoundException e) {
      // Class.forName on this class's own name is the only checked failure here, and it can only
      // be rethrown as an initializer error.
      throw new ExceptionInInitializerError(e);
    }
  }

  public SystemRoleEntity create(OrganizationalContainerEntity logicalContext, SystemRole role)  throws ModelCommunicationException, ModelCreationException {
    // Bundles this call's arguments into a join point so the entry advice can log them.
    org.aspectj.lang.JoinPoint thisJoinPoint = org.aspectj.runtime.reflect.Factory.makeJP(createOrgJP, this, this, logicalContext, role);
    SystemRoleFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$1$cd102c33(thisJoinPoint);
    CompoundDN context = logicalContext.getLogicalNameContext();
    context.remove(0); // remove my name
    // The nested create runs its own entry advice, which recomputes the shared logging flag, so
    // the check below sees the value set by that nested call.
    SystemRoleEntity sre = create(context, role);
    // Exit is logged only when the flag is true; if an exception is thrown, no exit is logged.
    if (SystemRoleFactoryEntryExit.ajc$if_1390()) { SystemRoleFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$2$c29bdfb4(sre, createOrgJP); }
    return sre;
  }

  public SystemRoleEntity create(CompoundDN logicalContext, SystemRole role)  throws ModelCommunicationException, ModelCreationException {
	org.aspectj.lang.JoinPoint thisJoinPoint = org.aspectj.runtime.reflect.Factory.makeJP(createCompoundJP, this, this, logicalContext, role);
	SystemRoleFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$1$cd102c33(thisJoinPoint);
	String thisMethod = "create";
    LdapDao ldao=null;
    SystemRoleEntity sre=null;
    StandardExceptionParameters sep;
    // Starts empty so that the exception tokens have a value even when a failure happens before
    // the role DN is known.
    String dn = "";    
    
		try {
      
      // The entry is built from a separate AttributeValues holding the role's raw attributes, with
      // the generated attributes below added to it.
      AttributeValues rAVs = new AttributeValues(role.getRawAttributes().values());
      // The new GUID becomes erglobalid and is also the naming attribute passed to createDN, so it
      // decides the entry's RDN.
      long id = GUIDGenerator.gInstance().guid();
		  AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id));
      rAVs.put(globalid);
      String parentDN = null;
      try {
        // The parent is the last element of the context; if last() throws NoSuchElementException,
        // first() is used instead.
        parentDN = logicalContext.last().getAsString();
      } catch (NoSuchElementException nsee) {
        parentDN = logicalContext.first().getAsString();
      }
      rAVs.put(new AttributeValue("erparent", parentDN));
      
		  NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		  String category = "SystemRole";
		  // Builds a separate CompoundDN from logicalContext and puts the tenant DN for its first
		  // element in front; this becomes the directory context under which the naming authority
		  // places the role with category SystemRole.
		  CompoundDN ditContext = new CompoundDN(logicalContext);
		  ditContext.prepend(namer.getTenantDN(logicalContext.first()));
		  DistinguishedName roleDN = namer.createDN(globalid, ditContext, category);
		      
			// add objectClass
		  Collection objectClasses = LDAPSchemaHelper.getClassForAdd("erSystemRole", "SystemRole", true);
			rAVs.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, objectClasses));
			
			ldao = new LdapDao();
			dn = roleDN.getAsString();
			// The insert uses the whole attribute set, including erglobalid, erparent and
			// objectClass; the close in the finally block also covers the case where insert
			// throws.
			ldao.insert(dn, rAVs.values());
			ldao.close();
      // Runs only after the insert has succeeded, so a failed create leaves the role's recorded
      // changes in place.
      role.clearChanges();
			// The returned role carries the generated DN and every attribute that was written, not
			// just the caller's raw attributes.
			SystemRole sysRole = new SystemRole(roleDN, rAVs);
			sre = new SystemRoleEntity(sysRole);
      
		} catch (LDAPServerException e) {
		  trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
      sep = new StandardExceptionParameters( e.getRootException() );
      throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
		} catch (InvalidAttributesException e) {
		  trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
      Object[] tokens = {dn, e.getExplanation()};
      throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		} catch (NameAlreadyBoundException e) {
		  trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
      Object[] tokens = {dn};
      // Only this case passes the cause on; the attribute cases pass null and carry the
      // explanation as a token instead.
      throw new ModelCreationException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, e);
		} catch (AttributeInUseException e) {
		  trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
      Object[] tokens = {dn, e.getExplanation()};
      throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		} catch (NamingException e) {
		  trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
      sep = new StandardExceptionParameters( e );
      throw new ModelCreationException(sep.getMessageId(), sep.getTokens());
		} finally {
	    // A failure to close is only traced, so it never replaces an exception already being
	    // thrown from the try block.
	    try {if (ldao != null) ldao.close();} catch (NamingException ex) {trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);}
		}
    if (SystemRoleFactoryEntryExit.ajc$if_1390()) { SystemRoleFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$2$c29bdfb4(sre, createCompoundJP); }
    return sre;
  }

   /**
   * Translates a class name to a Class Object.
   * Never returns <code>null</code>.
   * @throws NoClassDefFoundError - if the class does not exist
   * @param className
   * @return the class object for the named class
   */
  static Class classForName(String className) {
	// Passes null as this and target because the method is static.
	org.aspectj.lang.JoinPoint thisJoinPoint = org.aspectj.runtime.reflect.Factory.makeJP(classForNameJP, (Object) null, (Object) null, className);
	SystemRoleFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$1$cd102c33(thisJoinPoint);
    Class c;
    try {
      c = Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an unchecked error, so the static
      // initializers that call this need no checked handling for the lookup.
      throw new NoClassDefFoundError(e.getMessage());
    }
    if (SystemRoleFactoryEntryExit.ajc$if_1390()) { SystemRoleFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$2$c29bdfb4(c, classForNameJP); } return c;
  }

}
