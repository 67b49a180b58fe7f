package com.ibm.itim.dataservices.model.domain;

import java.io.Serializable;
import java.util.Locale;

/**
 * Class that describes a challenge question and its locale
 *
 */
public class Challenge implements Serializable {

	private String question;
	private Locale loc;

	/**
	 * Constructs a challenge with an empty question and no
	 * locale.
	 */
	public Challenge() {
		// Only the question gets a default; loc stays null, so getLocale returns null for a
		// challenge built this way.
		this.question = "";
	}

	/**
	 * Constructs a challenge from the question and locale
	 * @param question
	 * 			The question.
	 * @param loc
	 * 			The locale.
	 */
	public Challenge(String question, Locale loc) {
		// Neither argument is checked; a null question or locale is stored as given.
		this.question = question;
		this.loc = loc;
	}

	/**
	 * Getter for instance variable question
	 * @return  Returns the question.
	 */
	public String getQuestion() {
		return this.question;
	}
	/**
	 * Setter for instance variable question
	 * @param question The question to set.
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
	/**
	 * Getter for instance variable locale
	 * @return  Returns the locale.
	 */
	public Locale getLocale() {
		return this.loc;
	}
	/**
	 * Setter for instance variable locale
	 * @param loc The locale to set.
	 */
	public void setLocale(Locale loc) {
		this.loc = loc;
	}
}
