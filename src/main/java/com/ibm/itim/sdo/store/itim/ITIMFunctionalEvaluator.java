/*
 * A serializable callback whose single evaluate step may throw SDOException.
 */
package com.ibm.itim.sdo.store.itim;

import com.ibm.itim.sdo.SDOException;

import java.io.Serializable;

public interface ITIMFunctionalEvaluator extends Serializable {
    public void evaluate() throws SDOException;
}
