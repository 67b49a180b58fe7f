/*
 * Builds the subject, plain-text body and HTML body of a notification raised when manual-activity
 * work is assigned, by running XTTL templates held in a TemplateWorkflowManualActivityContext.
 * Each getter reads one template string from the context. It returns an empty string when that
 * string is null or blank, and otherwise passes it to processTemplate with an environment that
 * holds only the locale. The two body getters then substitute inline variables using the process
 * tenant DN, the locale and the logon parameters. Every getter casts the context, so any other
 * context type fails with ClassCastException.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.mail.workflow.TemplateWorkflowManualActivityContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.SegmentFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * When work placed into the participant's work list, send the notification to the participant
 */
public class TemplatePendingWorkNotification extends PendingWorkNotification {
    
    /**
     * Shared by all instances; it supplies the manual-activity segment types that the parser
     * recognises.
     */
    private static final SegmentFactory SEGMENT_FACTORY = new ManualActivitySegmentFactory();
    
    /**
     * Each instance owns its own parser, built over the shared segment factory.
     */
    private TemplateParser templateParser = TemplateParser.newInstance(SEGMENT_FACTORY);

    
    /**
     * Recipients are whatever participant collection the context already holds; no lookup or
     * filtering happens here.
     */
    protected Collection getRecipentUsers(WorkflowNotificationContext context) {
        TemplateWorkflowManualActivityContext wmaContext = (TemplateWorkflowManualActivityContext)context;
        
        return wmaContext.getNotificationParticipant();
    }


    protected String getSubject(WorkflowNotificationContext context, Locale locale) {
        TemplateWorkflowManualActivityContext wmaContext = (TemplateWorkflowManualActivityContext)context;
        
        String subjectTemplate = wmaContext.getNotificationSubject();
        
        // A whitespace-only template such as "   " is treated like null and yields "" without
        // invoking the parser.
        if (subjectTemplate != null && subjectTemplate.trim().length() > 0) {
            return processTemplate(new TemplateDocument(subjectTemplate, TemplateDocument.TEXT_TEMPLATE_TYPE), locale);
        } else {
            return "";
        }
    }


    protected String getMessage(WorkflowNotificationContext context, Locale locale) {
        TemplateWorkflowManualActivityContext wmaContext = (TemplateWorkflowManualActivityContext)context;
        
        String textTemplate = wmaContext.getNotificationText();
        
        if (textTemplate != null && textTemplate.trim().length() > 0) {
        
            String executedXTTL =
                processTemplate(new TemplateDocument(textTemplate, TemplateDocument.TEXT_TEMPLATE_TYPE), locale);
        
        
            // Template execution runs first, and inline-variable substitution then runs on its
            // output, so the substitution sees text the template produced.
            return HTMLMessageRender.handleInlineVariables(executedXTTL,
                wmaContext.getProcess().getTenantDN().getAsString(), locale,
                getLogonParams(context, locale));
        } else {
            return "";
        }
    }

    protected String getHTMLMessage(WorkflowNotificationContext context, Locale locale) {
        TemplateWorkflowManualActivityContext wmaContext = (TemplateWorkflowManualActivityContext)context;
        
        String xhtmlTemplate = wmaContext.getNotificationXHTML();
        
        if (xhtmlTemplate != null && xhtmlTemplate.trim().length() > 0) {
        
            String executedXTTL =
                processTemplate(new TemplateDocument(xhtmlTemplate, TemplateDocument.XHTML_TEMPLATE_TYPE), locale);
        
        
            return HTMLMessageRender.handleInlineVariables(executedXTTL,
                wmaContext.getProcess().getTenantDN().getAsString(), locale,
                getLogonParams(context, locale));
        } else {
            return "";
        }
    }

    /**
     * msgTemplate and resourceBundle are ignored; the HTML body always comes from the context's
     * XHTML template.
     */
    protected String generateHTMLMessage(String msgTemplate, WorkflowNotificationContext context, Locale locale, String resourceBundle) {
        return getHTMLMessage(context, locale);
    }

    @Override
    protected String getEmailTopic(WorkflowNotificationContext context) {
        TemplateWorkflowManualActivityContext wmaContext = (TemplateWorkflowManualActivityContext)context;

        return wmaContext.getEmailTopic();
    }

    protected String processTemplate(TemplateDocument template, Locale locale) {
    
        try {
    
            // Build the initial environment
            HashMap environment = new HashMap();
        
            // The locale is the only entry in the execution environment.
            environment.put("locale", locale);
    
            return templateParser.parseAndExecuteTemplate(template, environment, false);
        } catch (TemplateParseException tpe) {
            // On a parse failure the raw template text is returned, so the message keeps its
            // markup unexpanded instead of the call failing.
            return template.getTemplate().toString();
        } catch (TemplateExecuteException tee) {
            // Execution failures are handled the same way and return the unprocessed template
            // text.
            return template.getTemplate().toString();
        }
    }

}
