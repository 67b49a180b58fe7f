package com.ibm.itim.dataservices.model.system;

import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

public class Delegate implements Serializable {

	private DistinguishedName delegateDN = null;
	private Date startDate = new Date();
	private Date endDate = new Date();
	
	/**
	 * Separator between the three fields of the string form. StringTokenizer skips empty tokens,
	 * so a DN containing "$" would shift the date fields.
	 */
	private final static String DELIM = "$";

	/**
	 * Creates an instance of <code>Delegate</code>
	 */
	public Delegate() {
		// Both dates keep their field defaults, the time this object was made, and the DN stays
		// null.
		super();
	}
	
	/**
	 * Creates an instance of <code>Delegate</code>
	 * @param delegateDN
	 * @param startDate
	 * @param endDate
	 */
	public Delegate(DistinguishedName delegateDN, Date startDate, Date endDate) {
		super();
		this.delegateDN = delegateDN;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	/**
	 * Construct a Delegate instance from a string of the form 
	 * <em> delegateDN$startDate$endDate </em>
	 * @param formattedString
	 */
	protected Delegate(String formattedString) {
		super();
		// Parses the "delegateDN$startDate$endDate" string and overwrites all three fields.
		initialize(formattedString);
	}

	/**
	 * get the DN of delegate
	 * @return <code>DistinguishedName</code> DN of delegate
	 */
	public DistinguishedName getDelegateDN() {
		return this.delegateDN;
	}

	/**
	 * get the start date of delegation
	 * @return <code>Date</code> start date
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * set the start date
	 * @param startDate  to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * get the end date of delegation
	 * @return <code>Date</code> end date
	 */

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * set the end date
	 * @param endDate  to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * initialize member variables from the given string
	 * @param formattedString string in the "delegateDN$startDate$endDate" format
	 */
	private void initialize(String formattedString) {
		StringTokenizer tokenizer = null;
		String  delegateDN  = null;
		GeneralizedTime genStartDate = null;
		GeneralizedTime genEndDate = null;
		tokenizer = new StringTokenizer(formattedString, DELIM);
		// If fewer than three tokens are present, nextToken throws NoSuchElementException, which
		// is not caught here.
		delegateDN = tokenizer.nextToken();
		// Only an IllegalArgumentException from GeneralizedTime is replaced with a generic
		// message. The DN is built only after both dates parse.
		try{
			genStartDate = new GeneralizedTime(tokenizer.nextToken());
			genEndDate = new GeneralizedTime(tokenizer.nextToken());
		} catch(IllegalArgumentException iae) {
			throw new IllegalArgumentException("Invalid generalized time string.");
		}
		this.delegateDN = new DistinguishedName(delegateDN);
		this.startDate = new Date(genStartDate.getTime());
		this.endDate = new Date(genEndDate.getTime());
	}
	
	/**
	 * Converts a <code>Delegate</code> object to its string representation
	 * @return <code>String</code> contains the delegate info in the 
	 * "delegateDN$startDate$endDate" format.
	 */
	public String toString() {
		// Returns this empty string if any step below throws, for example when delegateDN is null.
		String asString = "";
		try{
			GeneralizedTime startDate = new GeneralizedTime(this.startDate);
			GeneralizedTime endDate = new GeneralizedTime(this.endDate);
			asString = new StringBuffer().append(delegateDN.getAsString())
				.append(DELIM).append(startDate.toString())
				.append(DELIM).append(endDate.toString()).toString();
		} catch(Exception e) {
			//generalized time will not throw an exception in this execution.
			//Lets leave here assuming all will go fine                      
		}
		return asString;
	}
	
	/**
	 * tests two <tt>Delegate</tt> objects for equality
	 * @param delegate to compare
	 * @return boolean true if both are the same, 
	 * false = two <code>Delegate</code>s are different
	 */
	public boolean equals(Delegate delegate) {
		// Takes a Delegate, not an Object, so it does not replace Object.equals. A null argument
		// or a null DN throws a NullPointerException.
		if(delegate.getDelegateDN().equals(getDelegateDN()) && 
				startDate.equals(delegate.getStartDate()) && 
				endDate.equals(delegate.getEndDate())) {
				return true;	
		} else {
			return false;
		}
	}

}
