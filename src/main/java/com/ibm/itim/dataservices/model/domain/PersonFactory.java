package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.DuplicateEntryException;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.util.AttributeMapper;
import com.ibm.itim.dataservices.util.DateFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.NoSuchElementException;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Factory to construct and initialize instances of Person.
 */
public class PersonFactory
{
    static Class personFactoryClass;
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$__TRC;
	
    private static PDLogger trace;

    /**
     * Constructs a Person that is placed within the same directory
     * information tree as the logical managed entity container. The first
     * element of the container's logical name context is removed before the
     * person is created.
     * 
     * <p>
     * Returns a Person instance that has been populated with data. The
     * data is used to populate the directory entry for the person.
     * 
     * @param logicalContext
     *                the container the person should be located within
     * @param person
     *                the person data to be used
     * @return a Person instance populated with data.
     */
    public PersonEntity create(
        OrganizationalContainerEntity logicalContext,
        Person person)
    throws
        ModelCommunicationException,
        ModelCreationException
    {
        // entry trace
        JoinPoint thisJoinPoint = Factory.makeJP(createByContextJoinPoint, this, this, logicalContext, person);
        // Entry advice is always called, with no guard. Its check of the logger level also sets
        // the flag that decides whether exit is traced.
        PersonFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$1$cd102c33(thisJoinPoint);
        CompoundDN parentCtxtDN = logicalContext.getLogicalNameContext();
        // Drops the first element of the container's logical name context before delegating. This
        // changes the CompoundDN that logicalContext returned, so any caller that still holds that
        // object sees the shortened context.
        parentCtxtDN.remove(0);
        PersonEntity result = create(parentCtxtDN, person);
        // exit trace
        if(PersonFactoryEntryExit.ajc$if_1130()){
            PersonFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$2$c29bdfb4(result, createByContextJoinPoint);
        }
        return result;
    }

    /**
     * Constructs a Person within the supplied logical context.
     * 
     * <p>
     * Returns a Person instance that has been populated with data. The
     * data is used to populate the directory entry for the person.
     * 
     * @param logicalContext
     *                the logical context as a compound DN
     * @param person
     *                the Person data to be used
     */
    public PersonEntity create(
        CompoundDN logicalContext,
        Person person)
    throws
        ModelCommunicationException,
        ModelCreationException
    {
        // entry trace
        JoinPoint thisJoinPoint = Factory.makeJP(createByDnJoinPoint, this, this, logicalContext, person);
        PersonFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$1$cd102c33(thisJoinPoint);
        final String thisMethod = "create()";
        // The first element identifies the organization, and the tenant is derived from it. An
        // empty context fails here before any directory work is done.
        DistinguishedName orgDN = logicalContext.first();
        PersonEntity person_entity = null;
        DistinguishedName personDN = null;
        LdapDao ldapdao = null;
        try {
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            // DN of the tenant to whom this org belongs
            DistinguishedName tenantDN = namer.getTenantDN(orgDN);
            ObjectProfile objProfile = ProfileLocator.getProfileByName(
                tenantDN, person.getProfileName());
            // Create a GMT timestamp for creation date
            person.setCreationDate(DateFactory.getDateAdjustedForGMT());
            // map raw attributes
            AttributeMapper mapper = new AttributeMapper(person.getRawAttributes().values(),
															objProfile.getAttributeMap());
            // The raw attributes are translated through the profile's attribute map before they
            // are stored.
            Collection rawAttributes = mapper.getRawAttributes(); 
			
            AttributeValues atValues = new AttributeValues(rawAttributes); 
            String category = objProfile.getCategory(); 
            AttributeValue globalid = new AttributeValue("erglobalid",
                person.getGlobalId());
            // put is called after the mapped attributes are loaded, so this globally unique ID is
            // stored as erglobalid whatever the raw data held.
            atValues.put(globalid);
            
            // Make sure there's a person status value.
            if (atValues.get(Person.PERSON_ATTR_STATUS) == null) {
                atValues.put(new AttributeValue(Person.PERSON_ATTR_STATUS,
                                                Person.STATUS_ACTIVE));
            }

            // Add the erparent attribute.  This tells us to what org
            // this person belongs.
            String parentDN = "";
            // A context with a single element has the same first and last element, so erparent
            // falls back to that one element.
            try {
                parentDN = logicalContext.last().getAsString();
            } catch (NoSuchElementException nsee) {
                // No last element, so use the first element.
                parentDN = logicalContext.first().getAsString();
            }
            atValues.put(new AttributeValue("erparent", parentDN));

            // The DN is assigned before any insert. The NameAlreadyBound handler below reads
            // personDN, so the order matters there.
            personDN = createPersonDN(globalid, logicalContext);
            Collection objectClasses = LDAPSchemaHelper.getClassForAdd(
                objProfile.getCustomClass(), category, true);
			
            // The object classes come from the profile's custom class and category. They decide
            // below whether a BusinessPartnerEntity is built.
            atValues.put(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS,
                objectClasses)); 
			
			// Extracts Person's name attribute value 
            AttributeValue nameAttributeValue = atValues.get(
                objProfile.getNameAttribute());
            // An empty string stands in for the name when the profile's name attribute has no
            // value.
            String nameValue = "";
            if (nameAttributeValue != null) {
                nameValue = nameAttributeValue.getValueString();
            }
			Person pers = new Person(personDN, objProfile.getName(), nameValue,
                                     atValues, objProfile.getAttributeMap());
            // The object-class check ignores case, since class names in the directory schema are
            // not case-sensitive.
            if(LdapUtil.containsIgnoreCase(objectClasses, "erBPPersonItem")) {
                person_entity = new BusinessPartnerEntity(objProfile, pers);
            }
            else {
                person_entity = new PersonEntity(objProfile, pers);
            }
			ldapdao = new LdapDao();
			// The entity objects are built before the insert, so a duplicate-entry error can carry
			// the entity it failed to store.
			ldapdao.insert(personDN.getAsString(), atValues.values());
            // Close is also called in the finally block below, so the LdapDao is closed twice on
            // success.
            ldapdao.close();
        } catch (com.ibm.itim.dataservices.ldap.LDAPServerException se) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep
                .getTokens());
        } catch (InvalidAttributesException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            // personDN is null when the exception comes from before line 323; toString would then
            // throw a NullPointerException instead of the intended error.
            Object[] tokens = { personDN.toString(), ex.getExplanation() };
            throw new ModelCreationException(
                "com.ibm.itim.dataservices.INVALID_ATTRIBUTES", 
                tokens, null);
        } catch (javax.naming.NameAlreadyBoundException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = { personDN.toString() };
            // DuplicateEntryException passes along the entity that could not be stored. It is null
            // if the failure came before the entity was built.
            throw new DuplicateEntryException(
                "com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens,
                ex, person_entity);
        } catch (javax.naming.directory.AttributeInUseException ex) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = { personDN.toString(), ex.getExplanation() };
            throw new ModelCreationException(
                "com.ibm.itim.dataservices.INVALID_ATTRIBUTES", 
                tokens, null);
        } catch (NamingException ne) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                ne);
            throw new ModelCreationException(sep.getMessageId(), sep.getTokens());
        } finally {
            // A failure while closing is only traced at DEBUG_MAX. It must not replace the
            // exception already being thrown.
            try {
                if (ldapdao != null) {
                    ldapdao.close();
                }
            } catch (NamingException ne) {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ne);
            }
        }
        // exit trace
        if(PersonFactoryEntryExit.ajc$if_1130()){
            PersonFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$2$c29bdfb4(person_entity, createByDnJoinPoint);
        }
        return person_entity;
    }

    /*
     * Creates a mapped RDN for the person by using the globally unique ID (global id) and the
     * CompoundDN. The object profile category is used by the naming authority to map the object
     * class to an abbreviation to be used in the RDN.
     */
    private DistinguishedName createPersonDN(AttributeValue globalid,
                                             CompoundDN logicalContext)
    {
        // entry trace
        JoinPoint thisJoinPoint = Factory.makeJP(createPersonDNJoinPoint, this, this, globalid, logicalContext);
        PersonFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$1$cd102c33(thisJoinPoint);
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        
        // extract the tenant organization DN from the logical context
        DistinguishedName orgDN = logicalContext.first();
        DistinguishedName tenantDN = namer.getTenantDN(orgDN);
        
        // Use the last element of the logical context, if any, to
        // determine the org the person belongs to.
        
        CompoundDN fullCtxtDN = new CompoundDN(tenantDN);
        // The full context is ordered as tenant, then organization, then the last element of the
        // logical context when there is more than one.
        fullCtxtDN.append(orgDN);

        // Skipped for a single-element context so that the organization is not appended twice.
        if (logicalContext.size() > 1) {
            DistinguishedName lastInCtxt = logicalContext.last();
            fullCtxtDN.append(lastInCtxt);
        }
        
        // Use the Person category to create the new object.
        String objProfileCategory = (Person.class).getSimpleName();
        
        // Uses the simple class name "Person" as the category, not the category from the profile,
        // so the RDN abbreviation is the same for every person profile.
        DistinguishedName personDN = namer.createDN(globalid, fullCtxtDN, objProfileCategory);
        
        // exit trace
        if(PersonFactoryEntryExit.ajc$if_1130()){
            PersonFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$2$c29bdfb4(personDN, createPersonDNJoinPoint);
        }
        return personDN;
    }

    /**
     * Trace-wrapped Class.forName used when the static block sets up the logger. A missing class
     * is rethrown as NoClassDefFoundError.
     */
    static Class classForName(String className) {
        Class c;
        JoinPoint thisJoinPoint = Factory.makeJP(classForNameJoinPoint, null, null, className);
        PersonFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$1$cd102c33(thisJoinPoint);
        try{
            c = Class.forName(className);
        }catch( ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
        Class result = c;
        if(PersonFactoryEntryExit.ajc$if_1130()){
            PersonFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$2$c29bdfb4(result, classForNameJoinPoint);
        }
        return c;
    }

    private static final JoinPoint.StaticPart createByContextJoinPoint;
    private static final JoinPoint.StaticPart createByDnJoinPoint;
    private static final JoinPoint.StaticPart createPersonDNJoinPoint;
    private static final JoinPoint.StaticPart classForNameJoinPoint;
    static{
    Factory factory = new Factory("PersonFactory.java", PersonFactory.class);
    // The static join-point parts carry the method signatures that appear in the trace output.
    // Declaration order in this static block matters: these are assigned before classForName uses
    // classForNameJoinPoint.
    createByContextJoinPoint = factory.makeSJP(  "method-execution",factory.makeMethodSig("1", "create", "com.ibm.itim.dataservices.model.domain.PersonFactory", "com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity:com.ibm.itim.dataservices.model.domain.Person:", "logicalContext:person:", "com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:", "com.ibm.itim.dataservices.model.domain.PersonEntity"),   71 );
    createByDnJoinPoint = factory.makeSJP(  "method-execution",factory.makeMethodSig("1", "create", "com.ibm.itim.dataservices.model.domain.PersonFactory", "com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.domain.Person:", "logicalContext:person:", "com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:", "com.ibm.itim.dataservices.model.domain.PersonEntity"), 105 );
    createPersonDNJoinPoint = factory.makeSJP(  "method-execution",factory.makeMethodSig("2", "createPersonDN", "com.ibm.itim.dataservices.model.domain.PersonFactory", "com.ibm.itim.common.AttributeValue:com.ibm.itim.dataservices.model.CompoundDN:", "globalid:logicalContext:",     "", "com.ibm.itim.dataservices.model.DistinguishedName"), 199 );
    classForNameJoinPoint = factory.makeSJP(  "method-execution",factory.makeMethodSig("8", "class$",    "com.ibm.itim.dataservices.model.domain.PersonFactory", "java.lang.String:",               "x0:",     "",   "java.lang.Class"),  42 );
        // The aspect's logger field must be set before trace is assigned and before any traced
        // method runs. Otherwise the entry advice would read a null logger.
        PersonFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_PersonFactoryEntryExit$com_ibm_itim_dataservices_model_domain_PersonFactory$__TRC();
        // Caches the PersonFactory class in personFactoryClass, so the lookup runs only while that
        // field is still null.
        trace = JLogUtil.getTraceLogger(personFactoryClass == null ? (personFactoryClass = classForName("com.ibm.itim.dataservices.model.domain.PersonFactory")) : personFactoryClass);
    }

}
