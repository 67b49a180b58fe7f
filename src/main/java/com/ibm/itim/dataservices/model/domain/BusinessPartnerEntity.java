/*
 * Represents a person entity whose sponsor is stored as a distinguished-name string in the
 * PERSON_ATTR_SPONSOR attribute of its directory object. getSponsor reads that string and resolves
 * it to a PersonEntity through PersonSearch. setSponsor writes the attribute and saves the object
 * through update. Both methods are traced: the static initializer builds their join-point
 * descriptors and installs the logger, then each call creates a join point and runs the before
 * advice. The exit advice runs only when a guard allows it.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BusinessPartnerEntity extends PersonEntity {
    /**
     * Trace logger set by the entry-exit init call in the static initializer, before any method of
     * this class can run.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$__TRC;
    private static final JoinPoint.StaticPart getSponsorStaticPart;
    private static final JoinPoint.StaticPart setSponsorStaticPart;

    static {
        try {
            Factory factory = new Factory("BusinessPartnerEntity.java", Class.forName("com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity"));
            // Join-point descriptors are built once at class load, so each call only wraps them
            // with this and the arguments.
            getSponsorStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-getSponsor-com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-com.ibm.itim.dataservices.model.domain.PersonEntity-"), 65);
            setSponsorStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-setSponsor-com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity-com.ibm.itim.dataservices.model.DistinguishedName:-sponsorDN:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-void-"), 93);
            BusinessPartnerEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC();
        } catch (Throwable th) {
            // Any failure escapes class initialization unchanged through rethrow. Under JVM rules,
            // anything that is not an Error reaches callers wrapped in
            // ExceptionInInitializerError.
            throw rethrow(th);
        }
    }

    public BusinessPartnerEntity(ObjectProfile objectProfile, Person person) {
        super(objectProfile, person);
    }

    public BusinessPartnerEntity(Person person) {
        super(person);
    }

    public PersonEntity getSponsor() throws ModelCommunicationException, ModelIntegrityException {
        // This is passed as both the this object and the target, and there are no arguments to
        // record.
        JoinPoint joinPointMakeJP = Factory.makeJP(getSponsorStaticPart, this, this);
        BusinessPartnerEntityEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$1$cd102c33(joinPointMakeJP);
        PersonEntity personEntity = null;
        // A missing attribute leaves the result null, so a partner without a sponsor gets null
        // back rather than an exception.
        AttributeValue attributeValue = getDirectoryObject().getAttribute(Person.PERSON_ATTR_SPONSOR);
        if (attributeValue != null) {
            String string = attributeValue.getString();
            PersonSearch personSearch = new PersonSearch();
            try {
                // A stored DN that resolves to no entry is reported as ModelIntegrityException,
                // with the original exception kept as the cause.
                personEntity = personSearch.lookup(new DistinguishedName(string));
            } catch (ObjectNotFoundException exception) {
                throw new ModelIntegrityException(exception.getMessage(), exception);
            }
        }
        // Exit advice is reached only on a normal return; any exception thrown above skips it.
        if (BusinessPartnerEntityEntryExit.ajc$if_1010()) {
            BusinessPartnerEntityEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$2$c29bdfb4(personEntity, getSponsorStaticPart);
        }
        return personEntity;
    }

    public void setSponsor(DistinguishedName distinguishedname) throws ModelCommunicationException, ObjectNotFoundException {
        // The DN is included as the join-point argument, so the entry record shows the new
        // sponsor.
        JoinPoint joinPointMakeJP = Factory.makeJP(setSponsorStaticPart, this, this, distinguishedname);
        BusinessPartnerEntityEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$1$cd102c33(joinPointMakeJP);
        // A null distinguishedname fails here with a NullPointerException, before the directory
        // object is touched.
        AttributeValue attributevalue = new AttributeValue(Person.PERSON_ATTR_SPONSOR, distinguishedname.getAsString());
        Person person = (Person) getDirectoryObject();
        person.setAttribute(attributevalue);
        // The modified Person is written back through update. If that throws, the exit advice
        // below does not run.
        update(person);
        if (BusinessPartnerEntityEntryExit.ajc$if_1019()) {
            BusinessPartnerEntityEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$11$96b80ff(setSponsorStaticPart);
        }
    }

    // Rethrows any throwable unchecked, so the static initializer can propagate it unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
