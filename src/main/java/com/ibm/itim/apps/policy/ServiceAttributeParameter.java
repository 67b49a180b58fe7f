/*
 * Holds one named service attribute parameter: its value or values, kept in an AttributeValue,
 * plus parallel arrays of enforcement codes and expression-type codes. When toString prints the
 * parameter, entry i of each array describes value i. Single-value accessors read or replace only
 * the first array entry. The array accessors hand back or store the arrays themselves, without
 * copying. Constructors set every expression type to SCRIPT unless an expression-type array is
 * given.
 */
package com.ibm.itim.apps.policy;

import com.ibm.itim.common.AttributeValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ServiceAttributeParameter implements Serializable {

    /**
     * OPTIONAL and DEFAULT share the value 2, so a stored 2 cannot tell them apart, and toString
     * prints it as DEFAULT.
     */
    public final static int OPTIONAL = 2;

    public final static int EXCLUDED = 0;

    public final static int ALLOWED = 1;

    public final static int DEFAULT = 2;

    public final static int MANDATORY = 3;

    public final static int EXPRESSION_TYPE_SCRIPT = 10;

    public final static int EXPRESSION_TYPE_REGULAR = 20;

    /**
     * One enforcement code per value; toString indexes it alongside the values, so it needs at
     * least as many entries as there are values.
     */
    protected int[] enforcementTypes;

    /**
     * Parallel to enforcementTypes and bound by the same length rule.
     */
    protected int[] expressionTypes;

    protected AttributeValue attributeValue = null;

    protected String parameterName = null;

    public ServiceAttributeParameter(String parameterName, Object parameterValue, int enforcement) {
        this.attributeValue = new AttributeValue(parameterName, parameterValue);
        this.parameterName = parameterName;
        this.enforcementTypes = new int[] { enforcement };
        this.expressionTypes = new int[] { EXPRESSION_TYPE_SCRIPT };
    }

    /**
     * Builds a multi-valued parameter; expressionTypes is sized from enforcements, so both arrays
     * have equal length and every entry is SCRIPT.
     */
    public ServiceAttributeParameter(String parameterName, List parameterValues, int[] enforcements) {
        this.attributeValue = new AttributeValue(parameterName, parameterValues);
        this.parameterName = parameterName;
        this.enforcementTypes = enforcements;
        this.expressionTypes = new int[enforcements.length];
        for (int i = 0; i < enforcements.length; i++)
            this.expressionTypes[i] = EXPRESSION_TYPE_SCRIPT;
    }

    /**
     * Stores both arrays as passed; nothing checks their lengths against each other or against the
     * value list.
     */
    public ServiceAttributeParameter(String parameterName, List parameterValues, int[] enforcements, int[] expressionTypes) {
        this.attributeValue = new AttributeValue(parameterName, parameterValues);
        this.parameterName = parameterName;
        this.enforcementTypes = enforcements;
        this.expressionTypes = expressionTypes;
    }

    public String getParameterName() {
        return this.parameterName;
    }

    public AttributeValue getAttributeValueObject() {
        return this.attributeValue;
    }

    public Object getParameterValue() {
        return this.attributeValue.getSingleValue();
    }

    public void setParameterValue(Object parameterValue) {
        this.attributeValue.setSingleValue(parameterValue);
    }

    public List getParameterValues() {
        return (List) this.attributeValue.getValues();
    }

    public void setParameterValues(List parameterValues) {
        this.attributeValue.setValue(parameterValues);
    }

    /**
     * Reads only entry 0, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public int getEnforcement() {
        return this.enforcementTypes[0];
    }

    /**
     * Replaces the whole array with a single entry, discarding any per-value codes set earlier;
     * setExpressionType does the same for expression types.
     */
    public void setEnforcement(int enforcement) {
        this.enforcementTypes = new int[] { enforcement };
    }

    /**
     * Returns the stored array, not a copy, so edits by the caller change this object.
     */
    public int[] getEnforcements() {
        return this.enforcementTypes;
    }

    public void setEnforcements(int[] enforcements) {
        this.enforcementTypes = enforcements;
    }

    public int getExpressionType() {
        return this.expressionTypes[0];
    }

    public void setExpressionType(int expressionType) {
        this.expressionTypes = new int[] { expressionType };
    }

    public int[] getExpressionTypes() {
        return this.expressionTypes;
    }

    public void setExpressionTypes(int[] expressionTypes) {
        this.expressionTypes = expressionTypes;
    }

    /**
     * Lists each value with its enforcement and expression labels; for example, a 200-character
     * value prints its first 150 characters followed by "... ... ...". Non-null values are cast to
     * String, and codes that match no switch case print as "null".
     */
    public String toString() {
        final int maxValueDisplayedLength = 150;
        StringBuffer buff = new StringBuffer();
        buff.append("\nparameter name:");
        buff.append(this.parameterName);
        buff.append("\nparameter values:");

        String strReason = null;
        Collection values = attributeValue.getValues();
        Iterator iter = values.iterator();
        // The iterator and the index advance together, so value i is paired with
        // enforcementTypes[i] and expressionTypes[i].
        for (int i = 0; i < values.size(); i++) {
            Object value = iter.next();
            buff.append("\n\t");
            if (value != null) {
                String strValue = (String) value;
                if (strValue.length() <= maxValueDisplayedLength)
                    buff.append(strValue);
                else {
                    buff.append(strValue.substring(0, maxValueDisplayedLength));
                    buff.append("... ... ...");
                }
            } else
                buff.append("null");
            String strExpressionType = null;
            String strEnforcement = null;
            switch (expressionTypes[i]) {
            case EXPRESSION_TYPE_SCRIPT:
                strExpressionType = "SCRIPT";
                break;
            case EXPRESSION_TYPE_REGULAR:
                strExpressionType = "REGEXP";
                break;
            default:
                break;
            }
            switch (enforcementTypes[i]) {
            case EXCLUDED:
                strEnforcement = "EXCLUDED";
                break;
            case ALLOWED:
                strEnforcement = "OPTIONAL(ALLOWED)";
                break;
            case DEFAULT:
                strEnforcement = "DEFAULT";
                break;
            case MANDATORY:
                strEnforcement = "MANDATORY";
                break;
            default:
                break;
            }
            buff.append(" [enforcement:");
            buff.append(strEnforcement);
            buff.append(", expression type:");
            buff.append(strExpressionType);
            buff.append("]");
        }
        return buff.toString();
    }
}
