/*
 * Builds the action text for a manual RFI work item and traces each call. The static block makes
 * the join-point descriptor and fills the trace-logger field through ManualActivityRFIEntryExit
 * before any call can read it. getActionText then logs entry through both aspects, picks the text
 * from the activity definition, and logs exit.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.definition.ActivityDefinitionManualRFI;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ManualActivityRFI extends ManualActivityWorkItem implements ManualActivity
{
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$__TRC;
    private static final JoinPoint.StaticPart getActionTextStaticPart;

    static
    {
        try
        {
            // static join point used to trace getActionText()
            Factory factory = new Factory("ManualActivityRFI.java",
                    Class.forName("com.ibm.itim.workflow.engine.ManualActivityRFI"));
            getActionTextStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("0-getActionText-com.ibm.itim.workflow.engine.ManualActivityRFI----java.lang.String-"),
                    35);
            // Class.forName inside this call finds this class already initializing in this thread
            // and returns at once; the logger it fetches fills the field above.
            ManualActivityRFIEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$com_ibm_itim_workflow_engine_ManualActivityRFI$__TRC();
        }
        catch (Throwable thrown)
        {
            // Rethrows any failure unchanged; the JVM wraps a non-Error throwable from a static
            // initializer in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    public ManualActivityRFI()
    {
        defaultTemplateName = "ManualActivityRFI";
    }

    /*
     Returns the action text to use when this work item is created.
     With notification enabled, this is the default template body or the
     user defined message text; otherwise the superclass's action text.

     @return the action text
     */
    String getActionText()
    {
        // Each aspect's entry check stores whether DEBUG_MAX is on for its own logger, and that
        // flag later gates its exit log.
        JoinPoint point = Factory.makeJP(getActionTextStaticPart, this, this);
        ManualActivityWorkItemEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$1$cd102c33(point);
        ManualActivityRFIEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$1$cd102c33(point);

        // A definition of another type throws ClassCastException here, after entry was logged but
        // with no exit logged.
        ActivityDefinitionManualRFI actDefRFI = (ActivityDefinitionManualRFI)activityDefinition;
        String text;

        // Notification off gives the superclass text; on with the default template gives the
        // template body, or the superclass text if defaultTemplate stays null; on otherwise gives
        // the definition's message text.
        if (actDefRFI.isUseNotification())
        {
            if (activityDefinition.isUseDefaultTemplate())
            {
                // use default text
                setDefaultTemplate();
                if (defaultTemplate != null)
                {
                    text = defaultTemplate.getTextBody();
                }
                else
                {
                    text = super.getActionText();
                }
            }
            else
            {
                // use user defined text
                text = activityDefinition.getMessageText();
            }
        }
        else
        {
            text = super.getActionText();
        }

        // Exits run in reverse entry order, RFI then work item, so the trace nests.
        if (ManualActivityRFIEntryExit.ajc$if_80())
        {
            ManualActivityRFIEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityRFIEntryExit$2$c29bdfb4(text, getActionTextStaticPart);
        }
        if (ManualActivityWorkItemEntryExit.ajc$if_260())
        {
            ManualActivityWorkItemEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkItemEntryExit$2$c29bdfb4(text,
                    getActionTextStaticPart);
        }

        return text;
    }

    // rethrows the given throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The erased cast lets a checked throwable pass without wrapping.
        throw (T) thrown;
    }
}
