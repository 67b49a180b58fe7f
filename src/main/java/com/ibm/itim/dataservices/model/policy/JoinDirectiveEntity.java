/*
 * Directory-object entity built from a JoinDirective by the superclass constructor. Its static
 * block fills the trace logger field when the class loads, so JoinDirectiveEntityEntryExit's
 * advice finds a logger before any traced method runs.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.log.PDLogger;

public class JoinDirectiveEntity
        extends DirectoryObjectEntity {
    /* Trace logger maintained by JoinDirectiveEntityEntryExit */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$__TRC;

    static {
        // Set the trace logger at class load time
        JoinDirectiveEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC();
    }

    public JoinDirectiveEntity(final JoinDirective dirObject) {
        super(dirObject);
    }
}
