/*
 * Drives TemplateParser, built on DefaultSegmentFactory, over text and XHTML templates, and checks
 * either the output string or the message id of a parse or execution error. Each test builds its
 * own parser and gets a fresh environment map from environment(). That map holds a FESI evaluator
 * where name is Jane, the English locale and a bundle with one key. The text test runs the
 * template in one pass and again in two passes. The two-pass run must give the same text as the
 * one-pass run.
 */
package com.ibm.itim.xttl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.DefaultSegmentFactory;
import com.ibm.itim.xttl.segments.FormatStringSegment;
import com.ibm.itim.xttl.segments.JavaScriptSegment;

/**
 * Templates as notifications use them: text with JS and RE segments evaluated against an environment
 * holding the script evaluator, the locale and a message bundle.
 */
public class TemplateParserTest {

    /**
     * The RE segment looks up greeting in the bundle and fills {0} with its PARM value, which the
     * inner JS returns as Jane. The second JS returns 2, so a full pass gives "Dear Mrs. Jane, you
     * have 2 items."
     */
    private static final String TEMPLATE =
        "Dear <RE key=\"greeting\"><PARM><JS>return name;</JS></PARM></RE>, you have <JS>return 1 + 1;</JS> items.";

    /**
     * Builds a new map and evaluator on every call, so context items set in one test do not carry
     * over to another. The expected outputs rely on the evaluator, locale and bundle being stored
     * under these three keys.
     */
    private Map environment() throws Exception {
        FESIScriptEvaluator evaluator = new FESIScriptEvaluator(null);
        // Sets name, which the template's "return name;" script reads.
        evaluator.setContextItem("name", "Jane");
        Map env = new HashMap();
        env.put("script.evaluator", evaluator);
        env.put("locale", Locale.ENGLISH);
        env.put("resource.bundle", new ListResourceBundle() {
            protected Object[][] getContents() {
                // The {0} placeholder is filled by the RE segment's first PARM value, which gives
                // "Mrs. Jane".
                return new Object[][] {{"greeting", "Mrs. {0}"}};
            }
        });
        return env;
    }

    @Test
    public void textTemplateFilled() throws Exception {
        TemplateParser parser = TemplateParser.newInstance(new DefaultSegmentFactory());
        TemplateDocument document = new TemplateDocument(TEMPLATE, TemplateDocument.TEXT_TEMPLATE_TYPE);
        Map env = environment();
        // false runs every segment, the RE message included, in this single pass.
        assertEquals("Dear Mrs. Jane, you have 2 items.", parser.parseAndExecuteTemplate(document, env, false));

        // deferred: scripts run now, the localized message stays a segment for a later pass
        String deferred = parser.executeTemplate(parser.parseTemplate(document), env, true);
        // With true, the JS inside PARM is replaced by its result, while the RE element is written
        // back as markup for a later pass.
        assertEquals("Dear <RE key=\"greeting\"><PARM>Jane</PARM></RE>, you have 2 items.", deferred);
        // Parsing the deferred output again with the same environment completes the RE segment and
        // matches the one-pass result.
        assertEquals("Dear Mrs. Jane, you have 2 items.", parser.parseAndExecuteTemplate(
            new TemplateDocument(deferred, TemplateDocument.TEXT_TEMPLATE_TYPE), env, false));
    }

    @Test
    public void parseAndScriptErrors() throws Exception {
        TemplateParser parser = TemplateParser.newInstance(new DefaultSegmentFactory());
        // Each row pairs a template with the message id that parseTemplate must report: an element
        // the factory does not know, a JS element that is never closed, and an RE element without
        // its key attribute.
        String[][] cases = {
            {"Hi <B>x</B>", TemplateParseException.ERROR_DURING_TEMPLATE_PARSING_UNKNOWN_ELEMENT},
            {"Hi <JS>x", TemplateParseException.ERROR_DURING_TEMPLATE_PARSING},
            {"Hi <RE><PARM>x</PARM></RE>", FormatStringSegment.ERROR_DURING_TEMPLATE_PARSING_KEY_ATTR_REQUIRED_FOR_RE},
        };
        for (int i = 0; i < cases.length; i++) {
            try {
                parser.parseTemplate(new TemplateDocument(cases[i][0], TemplateDocument.TEXT_TEMPLATE_TYPE));
                // Reached only when parsing succeeds, which fails the test and names the template
                // in the failure message.
                fail(cases[i][0]);
            } catch (TemplateParseException e) {
                assertEquals(cases[i][0], cases[i][1], e.getMessageId());
            }
        }
        try {
            // nobody is not defined in the evaluator. The template therefore parses, and the
            // script fails only at execution, surfacing as TemplateExecuteException.
            parser.parseAndExecuteTemplate(new TemplateDocument("Hi <JS>return nobody.name;</JS>",
                TemplateDocument.TEXT_TEMPLATE_TYPE), environment(), false);
            fail();
        } catch (TemplateExecuteException e) {
            assertEquals(JavaScriptSegment.JAVA_SCRIPT_ERROR_DURING_EXECUTION, e.getMessageId());
        }
    }

    @Test
    public void xhtmlTemplateReadWithTheDtdOfTheClassPath() throws Exception {
        // the XHTML 1.0 DTD (from dtd/ on the class path, no network) gives the entities and the default attributes
        String xhtml = "<?xml version=\"1.0\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">"
            + "<body><p>a&nbsp;b</p><br/></body></html>";
        TemplateParser parser = TemplateParser.newInstance(new DefaultSegmentFactory());
        String out = parser.parseAndExecuteTemplate(new TemplateDocument(xhtml, TemplateDocument.XHTML_TEMPLATE_TYPE), environment(), false);
        // The nbsp entity comes back as an entity, and br gains clear="none", a default attribute
        // that only the DTD supplies. The element is written out with a space before />. The check
        // uses > 0 because the prolog and the html start tag come first.
        assertTrue(out, out.indexOf("<p>a&nbsp;b</p><br clear=\"none\" />") > 0);
    }

    @Test
    public void xhtmlAttributeValuesStayEscaped() throws Exception {
        String xhtml = "<?xml version=\"1.0\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p title=\"Tom &amp; &quot;Jerry&quot;\">x</p></body></html>";
        TemplateParser parser = TemplateParser.newInstance(new DefaultSegmentFactory());
        String out = parser.parseAndExecuteTemplate(new TemplateDocument(xhtml, TemplateDocument.XHTML_TEMPLATE_TYPE), environment(), false);
        // The escaped ampersand and quotes in the attribute value must come back escaped, not
        // decoded, so the output stays well-formed.
        assertTrue(out, out.indexOf("<p title=\"Tom &amp; &quot;Jerry&quot;\">x</p>") > 0);
    }
}
