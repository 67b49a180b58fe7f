/*
 * Drives FESIScriptEvaluator as the workflow does, checking the values scripts return, the
 * ScriptEvaluatorException their failures raise and how script numbers map to Java types. One
 * evaluator is built from fesiextensions.properties for the Workflow extension and another with a
 * null argument. Attribute values reach a script through a map stored under
 * EnroleRuntimeContext.FESI_CONTEXT_ITEM_ATTRIBUTES, which maps attribute names to AttributeValue
 * objects.
 */
package com.ibm.itim.fesiextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import FESI.Data.JSGlobalWrapper;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.script.ScriptEvaluatorException;

/**
 * The script engine as the workflow and policies use it: extensions named in fesiextensions.properties,
 * scripts calling them, and the errors a script raises.
 */
public class FESIScriptEvaluatorTest {

    @Test
    public void scriptCallsEnroleExtension() throws Exception {
        // as the workflow engine builds it
        FESIScriptEvaluator evaluator = new FESIScriptEvaluator("fesiextensions.properties", "fesi.extension.Workflow");
        Map attributes = new HashMap();
        Map values = new HashMap();
        values.put("cn", new AttributeValue("cn", "Jane Doe"));
        attributes.put(EnroleRuntimeContext.FESI_CONTEXT_ITEM_ATTRIBUTES, values);

        // 'CN' finds the value stored under "cn", so the lookup ignores case, while 'age' is
        // absent and yields its default 30; in these tests true goes with scripts that use return.
        assertEquals("Jane Doe / 30", evaluator.evaluate(
            "return Enrole.getAttributeValue('CN', 'x') + ' / ' + Enrole.getAttributeValue('age', 30);",
            attributes, true));
        // 1000 ms is one second after the epoch, so only the seconds field of the generalized time
        // reads 01.
        assertEquals("19700101000001Z", evaluator.evaluate("Enrole.toGeneralizedTime(1000)", false));
    }

    @Test
    public void scriptErrorsBecomeEvaluatorExceptions() throws Exception {
        FESIScriptEvaluator evaluator = new FESIScriptEvaluator(null);
        // syntax error
        try {
            evaluator.evaluate("var x = ;", false);
            fail();
        } catch (ScriptEvaluatorException e) {
            // A syntax error gives EVAL_ERROR and is not flagged as raised by the user.
            assertEquals(ScriptEvaluatorException.EVAL_ERROR, e.getMessageId());
            assertTrue(!e.isUserTriggered());
        }
        // an extension called with too few arguments reports the function
        try {
            evaluator.evaluate("Enrole.toMilliseconds()", false);
            fail();
        } catch (ScriptEvaluatorException e) {
            assertEquals(ScriptEvaluatorException.EVAL_ERROR, e.getMessageId());
            // The first token holds the called function's signature text exactly as the engine
            // reports it.
            assertEquals("Enrole.toMilliseconds(String generalizedTime", e.getTokens()[0]);
        }
        // a script that returns the error object fails on purpose
        try {
            // Returning the error object after setting its code and message turns it into
            // USER_TRIGGERED_EVAL_ERROR, with the code as the string "7" followed by the message.
            evaluator.evaluate("error.setErrorCode(7); error.setMessage('no manager'); return error;", true);
            fail();
        } catch (ScriptEvaluatorException e) {
            assertEquals(ScriptEvaluatorException.USER_TRIGGERED_EVAL_ERROR, e.getMessageId());
            assertTrue(e.isUserTriggered());
            assertEquals("7", e.getTokens()[0]);
            assertEquals("no manager", e.getTokens()[1]);
        }
    }

    @Test
    public void scriptNumbersKeepTheirValueInJava() throws Exception {
        // 3 fits an int, 3.7 has a fraction and becomes a Double, and 4294967297 is 2^32 + 1,
        // beyond the int range, so it becomes a Long.
        Object list = new DataMapper().scriptToJava(new JSGlobalWrapper().eval("[3, 3.7, 4294967297]"));
        assertEquals(Arrays.asList(new Object[] {new Integer(3), new Double(3.7), new Long(4294967297L)}), list);
    }
}
