/*
 * Domain entity for a business partner organization container that reads its sponsor and parent
 * organization through named relationships and writes the sponsor as an "ersponsor" attribute.
 * Each public method builds a join point from a static descriptor and passes it to the
 * BusinessPartnerOrgEntityEntryExit before hook. On normal return, it calls an afterReturning hook
 * only when an ajc$if_ check passes. The static initializer builds those descriptors and sets up
 * the trace logger, and any failure there is rethrown unchanged.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BusinessPartnerOrgEntity extends OrganizationalContainerEntity { 
    
    /**
     * Relationship name used by getSponsor; setSponsor writes the attribute "ersponsor" instead of
     * going through this relationship.
     */
    public static final String SPONSOR = "sponsor";

    /**
     * Trace logger for this class, filled in by the BusinessPartnerOrgEntityEntryExit init call in
     * the static block; it is public static so that class can assign it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$__TRC;

    // Static join point descriptors used by the entry/exit trace aspect
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;

    static {
        try {
            // Each descriptor built below names one traced method of this class: getSponsor,
            // setSponsor or getOrganization.
            Factory factory = new Factory("BusinessPartnerOrgEntity.java",
                    Class.forName("com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getSponsor-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-com.ibm.itim.dataservices.model.domain.PersonEntity-"),
                    71);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-setSponsor-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity-com.ibm.itim.dataservices.model.domain.PersonEntity:-sponsor:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-void-"),
                    99);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getOrganization-com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity---com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:-com.ibm.itim.dataservices.model.domain.OrganizationEntity-"),
                    120);
            // Runs inside the static block so the trace logger is in place before any instance
            // method can log through it.
            BusinessPartnerOrgEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC();
        } catch (Throwable thrown) {
            // The throw keyword makes the block end abruptly, which Java's definite-assignment
            // rules need for the final descriptor fields; sneakyThrow rethrows the original
            // throwable itself, so a checked exception such as ClassNotFoundException is not
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public BusinessPartnerOrgEntity(ObjectProfile objProfile,
            BusinessPartnerOrg bpoContData) {
        super(objProfile, bpoContData);
    }

    public BusinessPartnerOrgEntity(BusinessPartnerOrg bpoContData) {
        super(bpoContData);
    }

    /**
     * Gets the sponsor.
     * @return Returns PersonEntity representing the sponsor on the businesspartner org. Returns null if no sponsor exists on the entity.
     */
    public PersonEntity getSponsor() throws ModelCommunicationException, ModelIntegrityException {

        // The join point carries this object as both the executing object and the target, with no
        // arguments because getSponsor takes none.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        BusinessPartnerOrgEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$1$cd102c33(joinPoint);

        PersonEntity person = null;

        try {
            // Only the first element of the evaluated relationship is used. If the relationship
            // yields nothing, the method returns null; with two sponsors, it returns whichever one
            // the iterator gives first.
            Relationship relationship = getRelationship( SPONSOR );
            Collection evaluateddata = relationship.evaluate();
            Iterator it = evaluateddata.iterator();
            if ( it.hasNext() ) {
                person = (PersonEntity) it.next();
            }
        } catch ( ObjectNotFoundException e ) {
            // Both lookup failures become ModelIntegrityException, keeping the original message
            // and cause.
            throw new ModelIntegrityException( e.getMessage(), e );
        } catch ( InstantiationException e ) {
            throw new ModelIntegrityException( e.getMessage(), e );
        }

        // The exit trace runs only on normal return, so a call that throws leaves an entry log
        // with no matching exit.
        if (BusinessPartnerOrgEntityEntryExit.ajc$if_930()) {
            BusinessPartnerOrgEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$2$c29bdfb4(person,
                    ajc$tjp_0);
        }

        return person;
    }

    /**
     * Sets the sponsor.
     * @param sponsor PersonEntity representing the sponsor on the businesspartner org.
     */
    public void setSponsor( PersonEntity sponsor ) throws ModelCommunicationException,
                                                          ObjectNotFoundException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, sponsor);
        BusinessPartnerOrgEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$1$cd102c33(joinPoint);

        // The sponsor must be non-null, because its distinguished name string becomes the
        // attribute value stored on this entity.
        DistinguishedName dn = sponsor.getDistinguishedName();

        AttributeValue attrVal = new AttributeValue( "ersponsor", dn
                .getAsString() );
        DirectoryObject dirObject = getDirectoryObject();

        dirObject.setAttribute( attrVal );

        update( dirObject );

        // A void method has no value to log, so it uses the exit hook that takes only the static
        // join point.
        if (BusinessPartnerOrgEntityEntryExit.ajc$if_939()) {
            BusinessPartnerOrgEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$11$96b80ff(ajc$tjp_1);
        }
    }

    /**
     * Gets the Organization information where the BP Org is defined.
     */
    public OrganizationEntity getOrganization() throws ModelCommunicationException,
                                                       ModelIntegrityException {

        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        BusinessPartnerOrgEntityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$1$cd102c33(joinPoint);

        OrganizationEntity orgEntity = null;

        try {
            Relationship relationship = getRelationship( "organization" );
            Collection evaluateddata = relationship.evaluate();
            Iterator it = evaluateddata.iterator();
            // Unlike getSponsor, an empty result is treated as an error here, so this method never
            // returns null.
            if ( it.hasNext() ) {
                orgEntity = (OrganizationEntity) it.next();
            } else {
                throw new ModelIntegrityException(
                        "com.ibm.itim.dataservices.model.OBJECT_NOT_FOUND" );
            }

        } catch ( ObjectNotFoundException e ) {
            throw new ModelIntegrityException( e.getMessage(), e );
        } catch ( InstantiationException e ) {
            // InstantiationException is reported under the RELATIONSHIP_NOT_FOUND key, whereas
            // ObjectNotFoundException keeps its own message.
            throw new ModelIntegrityException(
                    "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", e );
        }

        // Reuses the same ajc$if_930 check and object exit hook as getSponsor.
        if (BusinessPartnerOrgEntityEntryExit.ajc$if_930()) {
            BusinessPartnerOrgEntityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$2$c29bdfb4(orgEntity,
                    ajc$tjp_2);
        }

        return orgEntity;
    }

    // Rethrows any throwable unchecked so the static initializer can propagate it unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at runtime and the throwable
        // propagates as is; the RuntimeException return type exists only so callers can write
        // throw in front of the call.
        throw (T) thrown;
    }
}
