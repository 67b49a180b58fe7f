package com.ibm.itim.mail.itim;

import java.util.Locale;

/** 
 * Mail recipient entity. It correlates with the recipient email address and
 * preferred locale.  
 */
public class Recipient {
	
	/**
	 * Both fields may be null; nothing here validates the address or the locale.
	 */
	private String email = null;
	private Locale locale = null;

/**
 *
 * Creates a new Recipient object with the specified email address and locale.
 *
 * @param aEmail the email address
 * @param aLocale the preferred locale
 */ 	
	public Recipient(String aEmail, Locale aLocale) {
		email = aEmail;
		locale = aLocale;
	}
	
	public String getEmail () { return email; }
	
	public void setEmail (String aEmail) { email = aEmail; }
	
	public Locale getLocale () { return locale; }
	
	public void setLocale (Locale aLocale) {  locale = aLocale; }
	
}
