package com.ibm.itim.common.formModel.constraints;

/**
 * Common state of the form field constraints: the parameter, the message code and
 * values that isValid sets on failure. Subclasses supply isValid, the type code and
 * the type name.
 */
public abstract class ConstraintImpl extends ConstraintType {

    public void setParameter(Object parameter) {
        // The fields are declared in ConstraintType.
        this.parameter = parameter;
    }

    public Object getParameter() {
        return parameter;
    }

    public String getParamType() {
        return paramType;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String newMessageCode) {
        messageCode = newMessageCode;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValues(Object[] valueArray) {
        // The array is kept as given, so later changes to it show through getValues.
        values = valueArray;
    }

    /**
     * A single value passes; constraints on one value override this, those that
     * compare several values (DateRange) are checked by their own method.
     */
    public boolean isValid(String input, String param) {
        return true;
    }
}
