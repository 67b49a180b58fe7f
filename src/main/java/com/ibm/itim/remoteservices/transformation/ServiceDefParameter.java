package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.util.xml.Tag;

/**
 * Representation of a parameter or dispatcherParameter of an operation or connector in a
 * Service Definition structure: its name, the attribute it is taken from (source), if any, and
 * its value, which is written back as the parameter's default.
 */
public class ServiceDefParameter
implements ServiceDefConstants {

    String name;
    String value;
    String source;
    String paramValue;
    boolean dispatcherParam;

    public ServiceDefParameter(String name, String value, String source, String paramValue,
            boolean dispatcherParam) {
        this.name = name;
        this.value = value;
        this.source = source;
        this.paramValue = paramValue;
        this.dispatcherParam = dispatcherParam;
    }

    /**
     * For example name "POOLID" with value "pool1" gives
     * &lt;dispatcherParameter name="POOLID"&gt;&lt;default&gt;pool1&lt;/default&gt;&lt;/dispatcherParameter&gt;.
     */
    public String toXML() {
        StringBuffer buff = new StringBuffer();
        // The flag only picks the element name: dispatcherParameter or parameter.
        Tag param = new Tag(dispatcherParam ? DISPATCHER_PARAM : PARAMETER);
        param.addAttribute(NAME, ServiceDefOperation.escape(name));
        // An empty source counts as none and leaves out the attribute.
        if (source != null && source.length() > 0) {
            param.addAttribute(SOURCE, ServiceDefOperation.escape(source));
        }
        buff.append(param.open());
        // The default is written trimmed. A value that is null or only whitespace writes no
        // default element at all.
        if (paramValue != null && paramValue.trim().length() > 0) {
            buff.append(new Tag(DEFAULT, ServiceDefOperation.escape(paramValue.trim())).toString());
        }
        buff.append(param.close());
        return buff.toString();
    }
}
