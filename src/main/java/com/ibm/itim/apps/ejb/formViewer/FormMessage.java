package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

class FormMessage implements FormConstants
{

	
	/**
	 * Emits a page whose form holds a hidden gotoprev=Y field, an optional hidden goto field, and
	 * the message text, in that order.
	 */
	public static String generate(String message,String goToBackUrl,Map formClues)
	{
		StringBuffer results = new StringBuffer();
		Tag tag;
		Input tagInput;

		results.append(getFormTag(formClues));
		tag = new Tag("formElement");
		results.append(tag.open());
		tagInput = new Input("hidden",GOTOPREV,"Y");
		results.append(tagInput.toString());
		results.append(tag.close());

		// The goto field is added only for a non-empty URL.
		if (goToBackUrl != null && !goToBackUrl.equals("")){
			results.append(tag.open());
			tagInput = new Input("hidden",GOTO,goToBackUrl);
			results.append(tagInput.toString());
			results.append(tag.close());
		}

		tagInput=null;
		tag = new Tag("message");
		results.append(tag.open());
		// The message is appended without escaping, so markup in it becomes part of the page.
		results.append(message);
		results.append(tag.close());

		results.append(closeFormTags());
		return(results.toString());
	}

	public static String generate(String message,Map formClues)
	{
		StringBuffer results = new StringBuffer();
		Tag tag;

		results.append(getFormTag(formClues));

		tag = new Tag("formElement");
		results.append(tag.open());
		Input tagInput = new Input("hidden",GOTOPREV,"Y");
		results.append(tagInput.toString());
		results.append(tag.close());

		tag = null;
		tag = new Tag("message");
		results.append(tag.open());
		results.append(message);
		results.append(tag.close());

		tag=null;
		results.append(closeFormTags());
		return(results.toString());
	}
	
	/**
	 * @param formClues The implied Map for generating the form's clues.
	 * @return The string representing the start of this form.
	 */
	public static String getFormTag(final Map formClues)
	{
		StringBuffer buff = new StringBuffer();
		buff.append(openFormTags(formClues));
		Tag form = new Tag("form");
		form.addAttribute("action","formvalidator0");
		form.addAttribute("submitButton","false");
		buff.append(form.open());
		form = null;
		
		return buff.toString();
		
	}
	
	/**
	 * @param clues The key, value pairs implied.
	 * @return The string representing the top part of this form.
	 */
	public static String openFormTags(final Map clues)
	{
		StringBuffer buff = new StringBuffer();
		
		// Throws NullPointerException if clues is null, and ClassCastException if any of these
		// entries is not a String.
		String cue = (String)clues.get(CUE);
		String path = (String)clues.get(PATH);
		String pathFinal = (String)clues.get(FINAL_PATH);
		
		//Null Checks
		if (cue == null) cue = "";
		if (path == null) path = "";
		if (pathFinal == null) pathFinal = "";
		
		buff.append("<page>");
		buff.append("<head>");
		// Values are inserted without escaping.
		buff.append(new StringBuffer().append("<path>").append(path).append("</path>").toString());
		buff.append(new StringBuffer().append("<finalPath>").append(pathFinal).append("</finalPath>").toString());
		buff.append("</head>");
		buff.append("<body>");
		buff.append(new StringBuffer().append("<cue>").append(cue).append("</cue>").toString());
		
		//body stays open; the form and its children are appended inside it
		
		return buff.toString();
	}
	
	/**
	 * @return The closing form tags.
	 */
	public static String closeFormTags()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("</form>");
		buff.append("</body>");
		buff.append("</page>");
		return buff.toString();
	}

	
	/**This method retrieves authorization error message for
	 * FORM VIEWER Manager
	 * @param  locale - Locale in which the resource bundle is to be returned
	 * @return A locale sensitive string
	 */
    public static String getAuthorizationErrorMessage(java.util.Locale locale)
    {
  	  //get the I18N Message
    	I18NMessage i18nMessage = new I18NMessage("tmsMessages");
  	  	String authMessage = i18nMessage.getMessage(locale, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		return authMessage;
    }
    



	public static String getMessage(final String key, final Locale locale)
	{
		ResourceBundle messages = getMessageBundle(locale);
		// ResourceBundle.getString throws MissingResourceException for an absent key, so the
		// fallback to the key only covers an empty value.
		String message = messages.getString(key);
		if (message == null || message.equals(""))
			message=key;
			
		return message;
		
	}
	
	public static ResourceBundle getMessageBundle(Locale locale)
	{
		// Throws MissingResourceException if no "Messages" bundle can be found for the locale or
		// its fallbacks.
		ResourceBundle messages = ResourceBundle.getBundle("Messages",locale);
		
		return messages;	
	}
}
