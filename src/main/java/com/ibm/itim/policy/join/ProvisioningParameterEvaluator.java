/*
 * Turns each value of a provisioning parameter, held as a script expression, into its evaluated
 * result by passing it to the supplied script evaluator. Whether expressions are evaluated as
 * functions is read once from the enrole.policy properties when the evaluator is built. The
 * evaluate method rewrites the parameter in place: array results widen one expression into several
 * values, and the enforcement and expression-type arrays are rebuilt so each stays aligned by
 * index with the new values.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Evaluates provisioning parameters
 * 
 */
class ProvisioningParameterEvaluator {

    private static final String CLASS_NAME = ProvisioningParameterEvaluator.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();
    private static final String UIDKEY = "account.eruid";

    /**
     * Defaults to true; the constructor replaces it with the configured setting.
     */
    private boolean m_bEvalAsFunction = true;
    private ScriptEvaluatorInterface m_evaluator = null;

    private static final String PROVISIONING_PARAMETERS_EVALASFUNCTION = "provisioningParameters.evalasfunction";

    /**
     * Construct a Provisioning Parameter Evaluator. Parameter values are represented by expressions
     * supported by the script evaluator.
     * 
     * @param evaluator
     *                a script evaluator, which is used to resolve expressions to values.
     */
    ProvisioningParameterEvaluator(ScriptEvaluatorInterface evaluator)
            throws PolicyAuthorityException {
        m_evaluator = evaluator;
        m_bEvalAsFunction = shouldEvalAsFunction();
    }

    /**
     * Evaluate the parameter values by running a scripting engine on them. If this is successful,
     * the values in the parameter represent the final values to be provisioned to the account.
     */
    void evaluate(ServiceAttributeParameter sap) throws ParameterEvaluationException {

        AttributeValue attributeValue = sap.getAttributeValueObject();
        // Both arrays are indexed by the position of each original expression, so they must be at
        // least as long as the value list or the lookups below throw
        // ArrayIndexOutOfBoundsException.
        int[] enforcementArray = sap.getEnforcements();
        int[] expressionTypeArray = sap.getExpressionTypes();
        String attName = attributeValue.getName();
        Iterator valueIter = attributeValue.getValues().iterator();
        ArrayList values = new ArrayList();
        ArrayList enforcements = new ArrayList();
        ArrayList expressionTypes = new ArrayList();

        int idx = 0;
        while (valueIter.hasNext()) {
            // Every value is expected to be a String; any other type throws ClassCastException.
            String expression = (String) valueIter.next();

            Object result = null;
            try {
                result = m_evaluator.evaluate(expression, m_bEvalAsFunction);
            }
            catch (ScriptEvaluatorException see) {
                // Script Evaluator threw an exception. Throw the parameter evaluation exception
                // with semantic meaning for the policy engine.
                ParameterEvaluationException pae = new ParameterEvaluationException(see);
                // The failing expression is attached so the caller can report it; because the
                // parameter is only rewritten after the loop, a failure leaves its values and
                // arrays unchanged.
                pae.setParameterValue(expression);
                throw pae;
            }

            // An array result expands one expression into several values, each copying the
            // enforcement and expression type of its source, and an empty array drops the
            // expression. Example: values [a, b] with enforcements [1, 2], where a yields {x, y}
            // and b yields null, become [x, y, null] with enforcements [1, 1, 2].
            if (result instanceof String[]) {
                String[] arr = (String[]) result;
                int len = arr.length;
                for (int i = 0; i < len; i++) {
                    String item = arr[i];
                    values.add(item);
                    enforcements.add(new Integer(enforcementArray[idx]));
                    expressionTypes.add(new Integer(expressionTypeArray[idx]));
                }
            }
            else if (result != null) {
                String text = result.toString();
                values.add(text);
                enforcements.add(new Integer(enforcementArray[idx]));
                expressionTypes.add(new Integer(expressionTypeArray[idx]));
            }
            else if (result == null) {
                // Keep a null result as a null value.
                values.add(null);
                enforcements.add(new Integer(enforcementArray[idx]));
                expressionTypes.add(new Integer(expressionTypeArray[idx]));
            }

            // idx advances once per source expression, not per produced value, so it keeps
            // pointing into the original arrays.
            idx++;
        }

        // Replaces the whole value list, so the evaluated results take the place of the
        // expressions.
        attributeValue.setValue(values);

        // The new arrays are sized by the produced values, which can be more or fewer than the
        // original expressions.
        int valueCount = values.size();
        int allEnforcements[] = new int[valueCount];
        int allExpressionTypes[] = new int[valueCount];

        for (int valueIdx = 0; valueIdx < valueCount; valueIdx++) {
            allEnforcements[valueIdx] = ((Integer) enforcements.get(valueIdx)).intValue();
            allExpressionTypes[valueIdx] = ((Integer) expressionTypes.get(valueIdx)).intValue();
        }

        sap.setEnforcements(allEnforcements);
        sap.setExpressionTypes(allExpressionTypes);
    }

    private static boolean shouldEvalAsFunction() {
        boolean bEvalAsFunction = true; // By default, evaluate as a function
        try {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            String test = propertiesManager.getProperty("enrole.policy",
                    PROVISIONING_PARAMETERS_EVALASFUNCTION);

            // Only the exact string 0 turns function evaluation off; a missing property or any
            // other text, such as false, keeps the default.
            if (test != null && test.compareTo("0") == 0) {
                bEvalAsFunction = false;
            }
        }
        catch (IOException ioe) {
            // A failure to read the property is logged to both the trace and message logs, and the
            // default of true is returned.
            traceLogger.exception(Level.DEBUG_MIN,
                    CLASS_NAME,
                    "shouldEvalAsFunction",
                    ioe,
                    "Couldn't read property:" + PROVISIONING_PARAMETERS_EVALASFUNCTION);
            messageLogger.logWarning(CLASS_NAME,
                    "shouldEvalAsFunction",
                    "KEY_TODO");
        }
        return bEvalAsFunction;
    }
}
