package com.ibm.itim.xttl.segments;

import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;

import java.io.Serializable;
import java.util.Map;

/**
 * One piece of a parsed template; segments are Serializable, so their fields must be serializable
 * too.
 */
public interface TemplateSegment
    extends Serializable {

    /**
     * @param output {@link StringBuffer} to contain the result of the segment execution.
     * @param environment {@link Map} containing the environment variables and values.
     */
    void execute (StringBuffer output, Map environment, boolean isLocaleReset) throws TemplateExecuteException;

    String getType ();

    String getName ();
    
    boolean isLocaleDependent ();

    void validate () throws TemplateParseException;

    String toXML ();
}
