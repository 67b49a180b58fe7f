package com.ibm.itim.webclient.util;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class for manipulating data in an HTML form.
 */
public class FormData
{
    /**
     * Session key for the values of an intermediate HTML form.
     */
    public static final String SUB_FORM_VALUE = "subFormValue";
    
    /**
     * Session key for an attribute name/value pair that has been submitted
     * but not yet saved.
     */
    public static final String SUB_FORM_ATTR_VALUE = "subFormAttrValue";
        
    /**
     * Session key for provisioning values of a sub form.
     */
    public static final String SUB_FORM_PROV_VALUES = "subFormProvValues";
    
    /**
     * Session key for workflow values of a sub form.
     */
    public static final String SUB_FORM_WORKFLOW_VALUES = "subFormWFValues";
    
    /**
     * Session key for the last saved values of a sub form.
     */
    public static final String SUB_FORM_LAST_SAVED_VALUES = "subFormLastSavedValues";
    
    /**
     * Obtain AttributeValue objects from the request
     *
     * @param req contains the browser request
     * @return a Map containing AttributeValue values.
     */
    public static Map getAttributeValuesFromRequest(HttpServletRequest req)
    {
        // Keys are unprefixed attribute names; a later field with the same name replaces an
        // earlier entry, and the saved sub-form value added after the loop overrides all of them.
        Map inputFields = new HashMap();
        String fieldname = "";
        Enumeration e = req.getParameterNames();
        
        //  Collect attribute data from regular data fields and multi-valued data fields
        while (e.hasMoreElements())
        {
            fieldname = (String)e.nextElement();
            if (isDataField(fieldname))
            {
                String name = FieldName.unPrefix(fieldname);
                String[] vals = req.getParameterValues(fieldname);
                // Several submitted values always form a multi-valued attribute, even for a plain
                // data field; if they are all blank, nothing is stored.
                if(vals.length > 1)
                {
                    Collection values = getMultiValuedParams(vals); 
                    if(values.size() > 0)
                    {
                        AttributeValue multiValued = new AttributeValue(name, values);
                        inputFields.put(name, multiValued);
                    }
                }
                else
                {
                    String value = req.getParameter(fieldname);
                    // A single value that is blank after trimming is dropped, so the map never
                    // holds empty attributes.
                    if (!value.trim().equals(""))
                    {
                        value = TextUtility.unEscapeSpecialCharacters(value);
                        AttributeValue av = new AttributeValue(name, value.trim());
                        inputFields.put(name, av);
                    }
                }
            }
            
            // Field-name checks are not exclusive; a name can match more than one of these tests
            // and be processed more than once.
            if (isMultiValuedDataField(fieldname))
            {
                // The "multiple" prefix is removed first and then the data prefix, the reverse of
                // the order used in getAttributeMapFromRequest.
                String name = FieldName.unPrefix(unMultiPrefix(fieldname));
                String[] vals = req.getParameterValues(fieldname);
                Collection values = getMultiValuedParams(vals);
                if(values.size() > 0)
                {
                    AttributeValue multiValued = new AttributeValue(name, values);
                    inputFields.put(name, multiValued);
                }
            }
            
            if (isDateInputField(fieldname))
            {
                //  An input date in the form must collect several separate
                //  fields to be used to create a Date object.  Helper class
                //  DateCollector is used to assist in collecting these fields
                DateCollector dateCollector = new DateCollector(req, fieldname);
                // Dates are converted to GMT here, unlike getAttributeValues, which keeps the
                // effective date as collected.
                Date date = dateCollector.getGMTDate(req, dateCollector.effectiveDate());
                
                //  Date object created from collected fields
                String name = FieldName.removeDatePostfix(fieldname);
                if (date != null)
                {
                    AttributeValue dateValue = new AttributeValue(name, date);
                    inputFields.put(name, dateValue);
                }
            }
        }//end while
        
        // if session contains the last saved data, we need to append it in the 
        //returned collection before returning it to caller
        HttpSession session = req.getSession(false);
        // getSession(false) returns null without a session; then there is no saved value.
        AttributeValue av = (session == null) ? null
            : (AttributeValue) session.getAttribute(FormData.SUB_FORM_ATTR_VALUE);
        if (av != null)
        {
            //put the saved data for the attribute in the return value collection
            inputFields.put(av.getName(), av);
        }
        
        // printAttributes casts every value to AttributeValue, which holds only for this method's
        // map.
        printAttributes(inputFields);            
        return inputFields;
    }
    
    /**
     * Construct a Collection of String values for a multi-valued AttributeValue 
     * object based on the original String[] values obtained from an 
     * HttpServletRequest object. 
     * 
     * @param vals String[] values
     * @return Collection values suitable for forming an AttributeValue
     */
    private static Collection getMultiValuedParams(String[] vals)
    {
        // Blank entries are skipped and the rest are unescaped; an all-blank array gives an empty
        // collection, which callers treat as no value.
        Collection values = new Vector(0);
        
        for(int i= 0; i < vals.length; i++)
        {
            if (!vals[i].trim().equals(""))
            {
                values.add(TextUtility.unEscapeSpecialCharacters(vals[i]));
            }
        }
        
        return values;
    }
    
    /**
    * Obtain names, values, and types of objects in the request.
    *
    * @param req contains the browser request.
    * @return a Map containing name/object pairs.
    */
    public static Map getAttributeMapFromRequest(HttpServletRequest req)
    {
    	Map inputFields = new HashMap();
    	String fieldname = new String();
    	Enumeration e = req.getParameterNames();
    	while (e.hasMoreElements())
    	{
    		fieldname = (String)e.nextElement();
    		if (isDataField (fieldname))
    		{
            	String name = FieldName.unPrefix(fieldname);
            	String[] vals = req.getParameterValues(fieldname);
            	// Values are stored raw, as Collections, Strings or Dates, instead of being
            	// wrapped in AttributeValue.
            	if(vals.length > 1)
           		{
           			Collection values = getMultiValuedParams(vals); 
            		if(values.size() > 0)
                	{
                   		inputFields.put(name, values);
                    }
            	}
        		else
        		{
               		String value = req.getParameter(fieldname);
                    // The single value is trimmed before unescaping here, whereas
                    // getAttributeValues unescapes first and keeps the untrimmed text.
                    value = value.trim();
                    if (!value.trim().equals(""))
                    {
                       value = TextUtility.unEscapeSpecialCharacters(value);
                       inputFields.put(name, value);
                    }
                }
            }

            if (isMultiValuedDataField (fieldname))
            {
                String name = unMultiPrefix(FieldName.unPrefix(fieldname));
                String[] vals = req.getParameterValues(fieldname);
                Collection values = getMultiValuedParams(vals);
                if(values.size() > 0)
                {
                    inputFields.put(name, values);
                }
            }
   
            if (isDateInputField(fieldname))
        	{
				//  An input date in the form must collect several separate
				//  fields to be used to create a Date object.  Helper class
				//  DateCollector is used to assist in collecting these fields
				DateCollector dateCollector = new DateCollector(req, fieldname);
				Date date = dateCollector.getGMTDate(req, dateCollector.effectiveDate());

				//  Date object created from collected fields
				String name = 
                new StringBuffer()
                    .append("data.")
                    .append(FieldName.removeDatePostfix(fieldname))
                .toString();
                name = FieldName.unPrefix(name);
				if (date != null)
				{
					inputFields.put(name, date);
				}				
			}
    	}//end while
    	
        // if session contains the last saved data, we need to append it in the 
        //returned collection before returning it to caller
        HttpSession session = req.getSession(false);
        AttributeValue av = (session == null) ? null
            : (AttributeValue) session.getAttribute(FormData.SUB_FORM_ATTR_VALUE);
        if (av != null)
        {
            //put the saved data for the attribute in the return value collection
            inputFields.put(av.getName(), av.getValues());
            //after putting it, remove it from the session
            session.removeAttribute(FormData.SUB_FORM_ATTR_VALUE);
        }
        
    	return inputFields;
    }
    
    /**
     * Obtain attribute values from the request.  Attribute values will be 
     * encoded as AttributeValue objects in the resulting Collection.
     *
     * @param req HttpRequest containing the browser request.
     * @return a Collection containing name/object pairs.
     */
    public static Collection getAttributeValues(HttpServletRequest req)
    {
        // Returns a list rather than a map, so duplicate names from different field kinds are all
        // kept.
        Collection attributes = new Vector();
        String fieldname = new String();
        Enumeration e = req.getParameterNames();
        while (e.hasMoreElements())
        {
            fieldname = (String)e.nextElement();
            if (isDataField (fieldname))
            {
                String name = FieldName.unPrefix(fieldname);
                String[] vals = req.getParameterValues(fieldname);
                if(vals.length > 1)
                {
                    Collection values = getMultiValuedParams(vals); 
                    if(values.size() > 0)
                    {
                    	AttributeValue multiValued = new AttributeValue(name, values);
                        attributes.add(multiValued);
                    }
                }
                else
                {
                   String value = req.getParameter(fieldname);
                   value = TextUtility.unEscapeSpecialCharacters(value) ;
                   if (!value.trim().equals(""))
                   {
                       AttributeValue av = new AttributeValue(name, value);
                       attributes.add(av);
                   }
                }
            }
            
            if (isMultiValuedDataField(fieldname))
            {
                String name = FieldName.unPrefix(unMultiPrefix(fieldname));
                String[] vals = req.getParameterValues(fieldname);
                Collection values = getMultiValuedParams(vals);
                if(values.size() > 0)
                {
                    AttributeValue multiValued = new AttributeValue(name, values);
                    attributes.add(multiValued);
                }
            }
            
            if (isDateInputField(fieldname))
            {
                //  An input date in the form must collect several separate
                //  fields to be used to create a Date object.  Helper class
                //  DateCollector is used to assist in collecting these fields
                DateCollector dateCollector = new DateCollector(req, fieldname);
                // The effective date is used without the GMT conversion applied by the
                // map-returning methods.
                Date date = dateCollector.effectiveDate();
                
                //  Date object created from collected fields
                String name = FieldName.removeDatePostfix(fieldname);
                if (date != null)
                {
                    AttributeValue dateValue = new AttributeValue(name, date);
                    attributes.add(dateValue);
                }
            }
        }//end while
        return attributes;
    }
    
    /**
     * Obtain field values from the request
     *
     * @param req HttpRequest containing the browser request.
     * @return a Map containing name/value pairs.
     */
    public static Map getFieldValuesFromRequest(HttpServletRequest req)
    {
        // Keys keep their full form field names so the values can be written back into the same
        // form on postback.
        Map inputFields = new HashMap();
        String fieldname = new String();
        Enumeration e = req.getParameterNames();
        //  Collect field data from the request object
        while (e.hasMoreElements())
        {
            fieldname = (String)e.nextElement();
            if (isDataField(fieldname))
            {
                String[] vals = req.getParameterValues(fieldname);
                if(vals.length > 1) 
                {
                    // Multi-valued arrays are kept whole, including blank entries, so the browser
                    // receives back exactly the positions it posted.
                    vals = unescapeCharRefsInStringArray(vals);
                    inputFields.put(fieldname, vals);
                }
                else{
                    String value = req.getParameter(fieldname);
                    if(!value.trim().equals(""))
                    {
                        value = TextUtility.unEscapeSpecialCharacters(value);
                        inputFields.put(fieldname, value);
                    }
                }
            }
            if(isMultiValuedDataField(fieldname)) {
                String[] vals = req.getParameterValues(fieldname);
                vals = unescapeCharRefsInStringArray(vals);
                inputFields.put(fieldname, vals);
            }
            if(isDateInputField(fieldname)) 
            {
                Date date = new DateCollector(req, fieldname).effectiveDate();
                if(date != null)
                {
                    // A date is returned as epoch milliseconds text under the field's GMT
                    // hidden-field name, e.g. 0 for 1970-01-01T00:00Z.
                    String gmtString = new Long(date.getTime()).toString();
                    String hiddenFieldName = FieldName.postFixGMT(fieldname);    
                    inputFields.put(hiddenFieldName, gmtString);
                }   
            }
        }//end while
        
        HttpSession session = req.getSession(false);
        if (session != null)
        {
            //repost the last saved data, however when adding it to the returned map we will
            //keep in mind how the original form posted it's request so that we can render
            //it back to the browser in a format expected by the browser on postback.
            AttributeValue av = 
                (AttributeValue) session.getAttribute(FormData.SUB_FORM_ATTR_VALUE);
            if (av != null)
            {
                String fieldName = FieldName.prefix(av.getName());
                // The saved value is always keyed as a "multiple" data field, whatever kind of
                // field originally posted it.
                fieldName = FieldName.customPrefix("multiple",fieldName);
                Collection values = av.getValues();
                if ((values != null) && (!values.isEmpty()))
                {
                    int numValues = values.size();
                    int i = 0;
                    String[] vals = new String[numValues];
                    Iterator valuesIt = values.iterator();
                    // Copying stops at whichever runs out first, the precomputed size or the
                    // iterator.
                    for (;i<numValues && valuesIt.hasNext();)
                    {
                        vals[i++] = (String)valuesIt.next();
                    }
                    inputFields.put(fieldName, vals);
                }
                else
                    inputFields.put(fieldName, null);
            }
          }
        
        return inputFields;
    }

    /**
     * Unescapes an array of strings.
     * 
     * @param values
     *          The array of values we want unescaped.
     * @return The unescaped array of strings.
     */
    public static String[] unescapeCharRefsInStringArray(String[] values) {
        // The argument array is unescaped in place and returned; the caller's array is modified
        // and no copy is made.
        String[] unescaped = values;
        
        for (int i = 0; i < unescaped.length; i++) {
            unescaped[i] = TextUtility.unEscapeSpecialCharacters(unescaped[i]);
        }
        
        return unescaped;
    }
    
    /**
     * Determines if the form field is a date input field.
     *
     * @param fieldname name of the form field
     * @return true if the field is a date input field
     */
    public static boolean isDateInputField(String fieldname)
    {
        // "date.month" marks the one field of a date group that triggers collection, so the group
        // is processed only once; ".gmt" marks a precomputed GMT field.
        return fieldname.endsWith ("date.month") || 
               fieldname.endsWith (".gmt");
    }
    
    /**
     * Determines if the form field contains multi-valued data.
     *
     * @param fieldname name of the form field
     * @return true if the field contains multi-valued data
     */
    public static boolean isMultiValuedDataField (String fieldname)
    {
        boolean result = false;

        if (fieldname != null
            && fieldname.startsWith ("multiple")
            && fieldname.indexOf ("sourceBox") == -1)
        {
            result = true;
        }   

        return result; 
    }
    
    /**
     * Determines if the form field contains data.
     *
     * @param fieldname name of the form field
     * @return true if the field contains data
     */
    public static boolean isDataField (String fieldname)
    {
        boolean result = false;
    
        // Date subfields are excluded here because isDateInputField handles them through
        // DateCollector.
        if (fieldname != null            
                    && fieldname.startsWith ("data.") 
                    && !fieldname.endsWith ("date.month")
                    && !fieldname.endsWith ("date.day")
                    && !fieldname.endsWith ("date.year")
                    && !fieldname.endsWith ("date.time")
                    && !fieldname.endsWith (".gmt")
               ) 
        {
            result = true;
        }   
    
        return result;
    }    
    
    /**
     * Removes the last 'multiple' prefix from a name
     * 
     * @param fieldname field name
     * 
     * @return field name with the last 'multiple' prefix removed
     */
    public static String unMultiPrefix(String fieldname)
    {
        return FieldName.unPrefix(fieldname, true);
    }
    
    /**
     * Logs the collected form data values at debug level
     *
     * @param formData map of attribute names to AttributeValue objects
     */
    private static void printAttributes(Map formData)
    {
    	StringBuffer buff = new StringBuffer("\n\n<FormData>");
    	
    	
    	try
    	{
    		Set keys = formData.keySet();
    		Iterator it = keys.iterator();
    		while (it.hasNext())
    		{
    			String attName = (String) it.next();
    			// Every value is cast to AttributeValue; a ClassCastException is only logged at
    			// debug level and the output is cut short.
    			AttributeValue av = (AttributeValue) formData.get(attName);
    			buff.append(printAttribute(av));
    		}

		}
		catch (Exception e)
		{
			SystemLog.getInstance().logDebug("com.ibm.itim.webclient.util", "Error while outputing form data : " + e.getMessage());
		}	
    	buff.append("</FormData>\n");
    	SystemLog.getInstance().logDebug("com.ibm.itim.webclient.util", buff.toString());
    }
    
    private static String printAttribute(AttributeValue av)
    {
    	StringBuffer buff = new StringBuffer();
    	if (av!=null)
    	{					
			Tag name = new Tag("name");
			Tag value = new Tag("value");
			
			buff.append("\n\t" + name.open()  +   av.getName()  + name.close()
			+ "\n\t" +  value.open() + av.getValueString()  + value.close()
			+ "\n" );
    	}
    	return buff.toString();        
     }

    
    /**
     * Removes last saved change from session (if any were saved there)
     *
     * @param req HttpRequest containing the browser request.
     */
    public static void clearSubFormValuesFromSession(HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        Object val;
        if (session != null)
        {
            //simply remove all forms collected thus far for this request
            val = session.getAttribute(FormData.SUB_FORM_VALUE);
            if (val != null)
            {
                session.removeAttribute(FormData.SUB_FORM_VALUE);            
            }
       
            val = session.getAttribute(FormData.SUB_FORM_ATTR_VALUE);
            if (val != null)
            {
                session.removeAttribute(FormData.SUB_FORM_ATTR_VALUE);            
            }

            val = session.getAttribute(FormData.SUB_FORM_WORKFLOW_VALUES);
            if (val != null)
            {
                session.removeAttribute(FormData.SUB_FORM_WORKFLOW_VALUES);            
            }
            
            val = session.getAttribute(FormData.SUB_FORM_PROV_VALUES);
            if (val != null)
            {
                session.removeAttribute(FormData.SUB_FORM_PROV_VALUES);            
            }
            
            //now remove the last saved values flag if any.
            session.removeAttribute(FormData.SUB_FORM_LAST_SAVED_VALUES);            
        }
	}
	
}
