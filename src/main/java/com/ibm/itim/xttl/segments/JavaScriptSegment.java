/*
 * Builds a script from the text output of its children, runs it through the evaluator stored in
 * the environment under "script.evaluator", and writes the result. The combined child text has its
 * entities unescaped to plain characters before evaluation, and the result has its special
 * characters escaped back to entities. While collecting child output, single quotes from RE and JS
 * children are backslash-escaped. Locale-dependent children in deferred mode keep their markup,
 * passed through StringUtil.normalizeSpecialCharacters.
 */
package com.ibm.itim.xttl.segments;

import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.util.StringUtil;
import com.ibm.itim.xttl.util.XhtmlUtil;

import java.util.Iterator;
import java.util.Map;

public class JavaScriptSegment extends ContainerSegment {

    private static final String TYPE = JavaScriptSegment.class.getName().substring(
            JavaScriptSegment.class.getName().lastIndexOf('.') + 1);

    private static final String REGEX_QUOTE = "'";

    /**
     * In the replaceAll replacement syntax this means a literal backslash followed by a quote. For
     * example, it's becomes it\'s.
     */
    private static final String REGEX_ESCAPED_QUOTE = "\\\\'";

    public static final String JAVA_SCRIPT_ERROR_DURING_EXECUTION = "com.ibm.itim.xttl.JAVA_SCRIPT_ERROR_DURING_EXECUTION";

    public static final String NAME = "JS";

    public JavaScriptSegment() {
        super(TYPE);
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#execute(java.lang.StringBuffer,
    * java.util.Map, boolean)
    */
    public void execute(StringBuffer output, Map env, boolean deferred)
    throws TemplateExecuteException {
        // Fetched first, so a missing evaluator fails before any child is executed.
        ScriptEvaluatorInterface evaluator = getScriptEvaluator(env);

        StringBuffer buffer = new StringBuffer();
        executeContainer(buffer, env, deferred);
        String result = javaScriptExecute(evaluator, StringUtil
                .unescapeEntitiesToSpecialCharacters(buffer.toString()));
        output.append(StringUtil.escapeSpecialCharactersToEntities(result));
    }

    protected void executeContainer(StringBuffer output, Map env, boolean deferred)
    throws TemplateExecuteException {
        Iterator iter = segmentList.iterator();
        TemplateSegment segment = null;

        while (iter.hasNext()) {
            segment = (TemplateSegment) iter.next();

            StringBuffer buffer = new StringBuffer();
            segment.execute(buffer, env, deferred);

            // In deferred mode, locale-dependent children such as RE have emitted XML rather than
            // text. That output is normalized, and no quote escaping is applied to it.
            if (segment.isLocaleDependent() && deferred) {
                output.append(StringUtil.normalizeSpecialCharacters(buffer.toString()));
            } else {
                String result = buffer.toString();
                // Only RE and nested JS output is quote-escaped. Text from other children goes
                // into the script unchanged.
                if (segment instanceof FormatStringSegment
                        || segment instanceof JavaScriptSegment) {
                    result = result.replaceAll(REGEX_QUOTE, REGEX_ESCAPED_QUOTE);
                }
                output.append(result);
            }
        }
    }

    /**
     * Returns an empty string when the evaluator yields null, or a value whose trimmed text equals
     * "null" in any case, such as " NULL ". Evaluator failures are rethrown with the script text
     * and the cause message.
     */
    protected String javaScriptExecute(ScriptEvaluatorInterface evaluator, String javaScript)
    throws TemplateExecuteException {
        Object result;
        try {
            result = evaluator.evaluate(javaScript, true);
            if (result == null) {
                return "";
            } else {
                String value = result.toString();
                // A result whose text is "null" is treated as empty output.
                if (!"null".equalsIgnoreCase(value.trim()))
                    return value;
                else
                    return "";
            }
        } catch (ScriptEvaluatorException e) {
            throw new TemplateExecuteException(JAVA_SCRIPT_ERROR_DURING_EXECUTION, new Object[] {
                    javaScript, e.getMessage() }, e);
        }
    }

    protected ScriptEvaluatorInterface getScriptEvaluator(Map env) throws TemplateExecuteException {
        ScriptEvaluatorInterface ctx = (ScriptEvaluatorInterface) env
                .get("script.evaluator");

        if (ctx != null)
            return ctx;

        // The error carries the missing variable name and the whole environment map as message
        // arguments.
        throw new TemplateExecuteException(
                "com.ibm.itim.xttl.REQUIRED_ENVIRONMENT_VARIABLE_NOT_FOUND",
                new Object[] { "script.evaluator", env });
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#validate()
    */
    public void validate() throws TemplateParseException {
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#getName()
    */
    public String getName() {
        return NAME;
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#isLocaleDependent()
    */
    public boolean isLocaleDependent() {
        // Not locale dependent, so the JS element itself is never deferred. Deferral is decided
        // for each child inside executeContainer.
        return false;
    }

    /* (non-Javadoc)
    * @see com.ibm.itim.xttl.segments.TemplateSegment#toXML()
    */
    public String toXML() {
        StringBuffer xml = new StringBuffer();

        // No attributes are written, because this element keeps none.
        xml.append((XhtmlUtil.createStartElement(NAME)));
        xml.append(containerToXML().toString());
        xml.append(XhtmlUtil.createEndElement(NAME));

        return xml.toString();
    }
}
