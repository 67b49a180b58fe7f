package com.ibm.itim.webclient.workflow.designer.applet;

/**
 * An interface that declares methods for searching and checking the relevant data. Implementations
 * determine if a relevant data exists in the process definition data model.
 */
interface RelDataInterface {
    /**
     * Returns true if the give relevant data ID is unique.
     * 
     * @param newId the new relevant data ID to be examined
     */
    boolean isUniqueRelDataId(String newId);


    /**
     * Returns true if activity.subject has been added to the process definition data model as a
     * relevant data.
     */
    boolean isSubjectRelDataAdded();


    /**
     * Returns true if activity.requestee has been added to the process definition data model as a
     * relevant data.
     */
    boolean isRequesteeRelDataAdded();


    /**
     * Returns true if both activity.subject and activity.requestee have been added to the process
     * definition data model as a relevant data.
     */
    boolean isBothRelDataAdded();


    /**
     * Returns true if the process definition data model contains a parameter whose key is the given
     * relevant data ID. Note that the parameter key is the selected relevant data ID.
     */
    boolean isRelDataReferencedByParam(String searchRelDataId);
}
