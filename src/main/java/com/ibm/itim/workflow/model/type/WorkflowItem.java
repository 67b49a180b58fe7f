/*
 * Serializable workflow type whose clone is public and declares no checked exception.
 */
package com.ibm.itim.workflow.model.type;

import java.io.Serializable;

public interface WorkflowItem extends Serializable, Cloneable {
    
    public Object clone();

}
