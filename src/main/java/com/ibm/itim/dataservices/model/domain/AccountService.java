package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

/**
 * Relationship from an account to its single service, which is named by the DN in the account's
 * "erservice" attribute. setSubject must be called before any other method; otherwise entity is
 * null.
 */
public class AccountService implements Relationship {


    /**
     * The directory specific object that can perform the "active" work.
     */
    private AccountEntity entity;




    /* (non-Javadoc)
    * @see com.ibm.itim.dataservices.model.Relationship#setSubject(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
    */
    public void setSubject(DirectoryObjectEntity subject) {
        // Accepts only AccountEntity subjects, because every method here reads the account's
        // directory object. A null subject also fails this instanceof check and throws.
        if (subject instanceof AccountEntity) {
            entity = (AccountEntity) subject;
        } else {
            throw new IllegalArgumentException("Relationship subject must be an AccountEntity");
        }
    }




    /* (non-Javadoc)
    * @see com.ibm.itim.dataservices.model.Relationship#evaluate()
    */
    public Collection evaluate() throws ModelIntegrityException, ModelCommunicationException {
        DirectoryObject dirObj = entity.getDirectoryObject();
        AttributeValue value = dirObj.getAttribute("erservice");

        // If dirObj does not have erService, the associated service could be missing.
        //   The correct behaviour is to throw an exception.
        if (value == null) {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND");
        }

        // Sized for 1, since an account holds only one erservice value.
        Collection<ServiceEntity> rtnCol = new Vector<ServiceEntity>(1);
        DistinguishedName serviceDN;
        serviceDN = new DistinguishedName(value.getString());

        // Return the collection of services that the DirectoryObject belongs to
        ServiceSearch dirSearch = new ServiceSearch();
        try {
            // A dangling service DN is reported as ModelIntegrityException, matching how a missing
            // attribute is reported.
            rtnCol.add(dirSearch.lookup(serviceDN));
        } catch (ObjectNotFoundException ex){
            throw new ModelIntegrityException(ex.getMessage(), ex);
        }
        return rtnCol;
    }



    /* (non-Javadoc)
    * @see com.ibm.itim.dataservices.model.Relationship#evaluateReferences()
    */
    public Collection evaluateReferences() throws ModelIntegrityException,
            ModelCommunicationException {
        DirectoryObject dirObj = entity.getDirectoryObject();
        // Unlike evaluate(), this returns the DN without checking that the service exists, so a
        // dangling reference still comes back.
        AttributeValue value = dirObj.getAttribute("erservice");

        // If dirObj does not have erService, the associated service could be missing.
        //   The correct behaviour is to throw an exception.
        if (value == null) {
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND");
        }

        // Return the DNs of the services that the DirectoryObject belongs to
        Collection<DistinguishedName> result = new ArrayList<DistinguishedName>(1);
        result.add(new DistinguishedName(value.getString()));
        return result;
    }



    /* (non-Javadoc)
    * @see com.ibm.itim.dataservices.model.Relationship#doesParticipate(com.ibm.itim.dataservices.model.DirectoryObjectEntity)
    */
    public boolean doesParticipate(DirectoryObjectEntity p) throws ModelIntegrityException,
            ModelCommunicationException {

        DirectoryObject dirObj = entity.getDirectoryObject();
        // A missing attribute here means false rather than an exception. This is unlike evaluate
        // and evaluateReferences.
        AttributeValue value = dirObj.getAttribute("erservice");

        // Without erService the account belongs to no service, so nothing participates.
        if (value == null) {
            return false;
        }

        DistinguishedName serviceDN;
        serviceDN = new DistinguishedName(value.getString());

        DistinguishedName participateDN = p.getDistinguishedName();

        // Only an exact DN match counts. A null participant DN gives false, as long as
        // DistinguishedName.equals handles null the usual way.
        return serviceDN.equals(participateDN);
    }
}
