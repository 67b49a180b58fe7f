/*
 * Stores a policy's name, caption, keywords, description and enabled flag as directory attributes,
 * and each getter falls back to an empty string, null or false when its attribute is absent.
 * Keywords are held as a multi-valued attribute: the five-field constructor and setKeywords split
 * a space-separated string into words with parseWords, and getKeywords joins them back with single
 * spaces through combineWords. Every constructor registers POLICY_ATTR_NAME as the name attribute.
 * The five-field constructor builds the whole attribute set before calling setAttributes.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

abstract public class DirectoryPolicy extends DirectoryObject implements Policy {
   
	public static final String POLICY_ATTR_NAME = "erpolicyitemname";
    public static final String POLICY_ATTR_KEY_WORDS = "erkeywords";
    public static final String POLICY_ATTR_CAPTION = "erlabel";
    public static final String POLICY_ATTR_DESCRIPTION = "description";
    public static final String POLICY_ATTR_ENABLED = "erenabled";
    public static final String POLICY_ATTR_ISDRAFT = "erdraft";
    public static final String POLICY_ATTR_PRIORITY = "erpriority";

    /**
     *  Creates a new empty DirectoryPolicy object.
     */
    protected DirectoryPolicy()
    {
        super("");
        setNameAttribute(POLICY_ATTR_NAME);
    }

    /**
     * Creates a DirectoryPolicy with the given DN, name and attributes.
     */
    protected DirectoryPolicy(DistinguishedName dn, String name,
            AttributeValues customAttributes)
    {
        super(dn, "", name, customAttributes, new HashMap());
        setNameAttribute(POLICY_ATTR_NAME);
    }

    /*
     * Ctor that sets name, caption, keywords, description and enabled flag.
     */
    protected DirectoryPolicy(String name, String caption, String description, 
        String keywords, boolean enabled) 
    {
        super("");
        AttributeValues attValues = new AttributeValues();

        attValues.put(new AttributeValue(POLICY_ATTR_NAME, name));
        attValues.put(new AttributeValue(POLICY_ATTR_CAPTION, caption));
        // Keywords are stored as a list of words, not as the raw string, so "hr  finance" becomes
        // the two values hr and finance.
        attValues.put(new AttributeValue(POLICY_ATTR_KEY_WORDS, parseWords(keywords)));
        attValues.put(new AttributeValue(POLICY_ATTR_DESCRIPTION, description));
        attValues.put(new AttributeValue(POLICY_ATTR_ENABLED, enabled));
        
        // The attribute set is replaced as a whole here, so the name attribute is registered only
        // after it.
        super.setAttributes(attValues);
        setNameAttribute(POLICY_ATTR_NAME);
    }
    
    /**
     * Reads the "erparent" attribute as a DN string and returns null when the policy has none.
     */
    public DistinguishedName getParentDN()
    {
        AttributeValue av = getAttribute("erparent");
        if (av != null)
            return new DistinguishedName(av.getString());
        else
            return null;
    }

    public String getName()
    {
        AttributeValue av = getAttribute(POLICY_ATTR_NAME);
        if (av != null)
            return av.getString();
        else
            return "";
    }
    
    public void setName(String aName)
    {
        setAttribute(new AttributeValue(POLICY_ATTR_NAME, aName));
    }
    
    public String getKeywords()
    {
        AttributeValue av = getAttribute(POLICY_ATTR_KEY_WORDS);
        // The stored values are joined again, so a keyword string that was set with repeated
        // spaces comes back with single spaces.
        if (av != null)
            return combineWords(av.getValues());
        else
            return "";
    }
    
    public void setKeywords(String keywords)
    {
        setAttribute(new AttributeValue(POLICY_ATTR_KEY_WORDS, parseWords(keywords)));
    }
    
    public String getCaption()
    {
        AttributeValue av = getAttribute(POLICY_ATTR_CAPTION);
        if (av != null)
            return av.getString();
        else
            return "";
    }
    
    public void setCaption(String aCaption)
    {
        setAttribute(new AttributeValue(POLICY_ATTR_CAPTION, aCaption));
    }
    
    public String getDescription()
    {
        AttributeValue av = getAttribute(POLICY_ATTR_DESCRIPTION);
        if (av != null)
            return av.getString();
        else
            return "";
    }
    
    public void setDescription(String aDescription)
    {
        setAttribute(new AttributeValue(POLICY_ATTR_DESCRIPTION, aDescription));
    }
    
    public boolean isEnabled()
    {
        AttributeValue av = getAttribute(POLICY_ATTR_ENABLED);
        // A policy without the erenabled attribute is reported as disabled.
        if (av != null)
            return av.getBoolean();
        else
            return false;
    }
    
    public void setEnabled(boolean enabled)
    {
        setAttribute(new AttributeValue(POLICY_ATTR_ENABLED, enabled));
    }

    /**
     * Returns an empty list for null. Only the space character separates words, so a tab stays
     * inside a word.
     */
    private Collection parseWords (String str)
    {
        ArrayList al = new ArrayList(1);
        if (str == null)
            return al;
        // StringTokenizer treats a run of spaces as one delimiter and skips leading and trailing
        // ones, so "  a  b " yields a and b.
        StringTokenizer tokenizer = new StringTokenizer(str," ");
        while (tokenizer.hasMoreTokens()) {
            String val = tokenizer.nextToken();
            if (val.length() > 0)
                al.add(val);
        }
        return al;
    }
    
    /**
     * Each element is cast to String, so the collection must hold only strings. A null collection
     * gives "".
     */
    private String combineWords (Collection col)
    {
        StringBuffer buff = new StringBuffer();
        if (col == null)
            return "";
        String val;
        Iterator iter = col.iterator();
        while (iter.hasNext()) {
            val = (String)iter.next();
            buff.append(val);
            // The separator is added only when another element follows, so [a, b] gives "a b" with
            // no trailing space.
            if (iter.hasNext())
                buff.append(" ");
        }
        return buff.toString();
    }
}
