package com.ibm.itim.common.formModel.constraints;

/**
 * Base of every form field constraint; isValid may set messageCode to explain a failure.
 */
public abstract class ConstraintType {
    protected boolean valid;

    protected String messageCode;

    protected Object[] values;

    protected Object parameter;

    public static final String BOOLEAN = "boolean";

    public static final String INTEGER = "integer";

    public static final String STRING = "string";

    /**
     * Parameters are boolean unless a subclass changes this; the boolean checks turn on only for
     * "true".
     */
    protected String paramType = BOOLEAN;

    public ConstraintType() {
    }

    /**
     * Sets the parameter value.
     *
     * @param parameter
     *            the parameter value.
     */
    public abstract void setParameter(Object parameter);

    /**
     * Gets the parameter value
     *
     */
    public abstract Object getParameter();

    /**
     * Returns the parameter value type.
     *
     */
    public abstract String getParamType();

    /**
     * Provides type code for the constraint
     */
    public abstract int getTypeCode();

    /**
     * Provides type name for the constraint
     */
    public abstract String getTypeName();

    /**
     * Returns the message code set by the isValid method.
     * 
     * @return java.lang.String
     */
    public abstract String getMessageCode();

    /**
     * Set the message code.
     * 
     * @param newMessageCode
     *            java.lang.String
     */
    public abstract void setMessageCode(String newMessageCode);

    /**
     * Returns an Object array containing the constraint values.
     * 
     * @return java.lang.Object[]
     */
    public abstract Object[] getValues();

    /**
     * Sets the values used to validate the constraint.
     * 
     * @param valueArray
     *            an array of values used to validate the constraint
     */
    public abstract void setValues(Object[] valueArray);

    /**
     * Checks if the input is a valid form field value.
     * 
     * @return boolean
     * @param input
     *            java.lang.String
     * @param param
     *            java.lang.String
     */
    public abstract boolean isValid(String input, String param);
}
