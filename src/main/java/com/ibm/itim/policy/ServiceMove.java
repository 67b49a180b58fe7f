/*
 * Describes one account's move from an old service to a new one for a person, and can hold a host
 * selection policy evaluation error for each side. The constructor and the person and service
 * setters are package-private, so only code in this package fills in those values, while the error
 * setters are public. equals compares all five fields null-safely, hashCode uses only the person,
 * and toString prints the service DNs and both errors.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;

import java.io.Serializable;

/**
 * Represents a change of an account's service.  The new service and old service are populated
 * to indicate their change.
 */
public class ServiceMove implements Serializable {

    /**
     * Unlike the other fields, hashCode and toString dereference this field, so it must be set
     * before either is called.
     */
    private PersonEntity person = null;

    private ServiceEntity oldService = null;
    private ServiceEntity newService = null;

    /**
     * Either error stays null unless its setter is called; equals treats null on both sides as a
     * match.
     */
    private HostSelectionPolicyEvaluationError oldServiceError = null;
    private HostSelectionPolicyEvaluationError newServiceError = null;

    ServiceMove() {
    }
    
    public PersonEntity getPerson() {
        return person;
    }

    void setPerson(PersonEntity person) {
        this.person = person;
    }

    public ServiceEntity getNewService() {
        return newService;
    }

    void setNewService(ServiceEntity newService) {
        this.newService = newService;
    }

    public ServiceEntity getOldService() {
        return oldService;
    }

    void setOldService(ServiceEntity oldService) {
        this.oldService = oldService;
    }

    /**
     * For example, two moves with the same person and services where only one has a new-service
     * error compare unequal, because every field takes part.
     */
    public boolean equals(Object serviceMove) {
        
        if (serviceMove instanceof ServiceMove) {
            
            ServiceMove sm = (ServiceMove)serviceMove;
            
            // Equal when the person, the old and new services and both evaluation errors are
            // each null on both sides or equal.
            if ((sm.getPerson() == null ? getPerson() == null : sm.getPerson().equals(getPerson())) &&
                (sm.getOldService() == null ? getOldService() == null : sm.getOldService().equals(getOldService())) &&
                (sm.getNewService() == null ? getNewService() == null : sm.getNewService().equals(getNewService())) &&
                (sm.getOldServiceEvaluationError() == null ? getOldServiceEvaluationError() == null
                    : sm.getOldServiceEvaluationError().equals(getOldServiceEvaluationError())) &&
                (sm.getNewServiceEvaluationError() == null ? getNewServiceEvaluationError() == null
                    : sm.getNewServiceEvaluationError().equals(getNewServiceEvaluationError()))) {
              return true;
            } else {
              return false;
            }

        } else {
            return false;
        }
      
    }
    
    /**
     * Equal moves always have equal persons, so hashing on the person alone agrees with equals; a
     * move whose person was never set throws NullPointerException here.
     */
    public int hashCode() {
        return person.hashCode();
    }
    
    public String toString() {
        
        // A null service prints as "unknown" rather than failing, since a move may have only one
        // side set.
        String oldServiceDNString = "unknown";
        ServiceEntity oldServiceEntity = getOldService();
        if (oldServiceEntity != null) {
            oldServiceDNString = oldServiceEntity.getDistinguishedName().toString();
        }
        
        String newServiceDNString = "unknown";
        ServiceEntity newServiceEntity = getNewService();
        if (newServiceEntity != null) {
            newServiceDNString = newServiceEntity.getDistinguishedName().toString();
        }
        
        // The person is not null-checked, so toString throws if setPerson was never called.
        DistinguishedName personDN = getPerson().getDistinguishedName();
        
        StringBuffer sb = new StringBuffer();
        // The errors are appended as objects, so a missing error prints as "null".
        sb.append(new StringBuffer().append("\nServiceMove:\n\tOld Service: ").append(oldServiceDNString).append("\n\tNew Service: ").append(newServiceDNString).append("\n\tPerson: ").append(personDN).append("\n\tOld Service Evaluation Error : ").append(oldServiceError).append("\n\tNew Service Evaluation Error : ").append(newServiceError).toString());
        
        return sb.toString();
    }

    public HostSelectionPolicyEvaluationError getOldServiceEvaluationError() {
        return oldServiceError;
    }

    public void setOldServiceEvaluationError(HostSelectionPolicyEvaluationError oldServiceError) {
        this.oldServiceError = oldServiceError;
    }

    public HostSelectionPolicyEvaluationError getNewServiceEvaluationError() {
        return newServiceError;
    }

    public void setNewServiceEvaluationError(HostSelectionPolicyEvaluationError newServiceError) {
        this.newServiceError = newServiceError;
    }
}
