package com.ibm.passwordrules.standard;

import com.ibm.itim.logging.SystemLog;
import com.ibm.passwordrules.PasswordGenerator;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds passwords from a template: one candidate character list per position, with one character
 * drawn from each list.
 */
public class StandardGenerator implements PasswordGenerator {

	public static final int DEFAULT_LENGTH = 8;

	private int initialSize;
	private Vector templateList = null;
	/**
	 * Shared by all instances and created lazily on first use.
	 */
	private static Random random = null;
	private static final Object INIT_LOCK = new Object();
	
	private static String lastParameter = null;
	/**
	 * Shared by all instances and rebuilt whenever initialize receives a new parameter. Each
	 * position in a template gets its own copy.
	 */
	private static Collection defaultCharList = null;
	/**
	 * Inclusive code point ranges; the default is the ASCII upper- and lower-case letters.
	 */
	private static int[][] DEFAULT_CHARACTER_RANGES = {{65,90},{97,122}};
	private int[][] m_characterRanges = DEFAULT_CHARACTER_RANGES;

	public StandardGenerator() {
		this.initialSize = DEFAULT_LENGTH;
		templateList = new Vector();
	}

	private void initialize() {
		setLength(initialSize);
	}

	/**
	 * Function generate
	 * 
	 * @param none
	 * 
	 * @returns String - a generated password
	 */ 
	public String generate() {
		String generatedString = "";

		// An empty template yields an empty string. A position whose list was emptied makes
		// nextInt throw IllegalArgumentException.
		for (int i = 0; i < templateList.size(); i++) {
			Vector charList = (Vector) templateList.elementAt(i);
			int index = getRandom().nextInt(charList.size());
			Character character = (Character) charList.elementAt(index);
			generatedString += character;
		}

		return generatedString;
	}

	/**
	 * Function setLength
	 * 
	 * @param int  length - the new length of the password
	 * 
	 * @returns none
	 */ 
	public void setLength(int length) {
		// Growing adds default character lists at the end, and shrinking drops positions from the
		// end, so existing positions keep their lists.
		int currentLength = templateList.size();
		if (currentLength < length) {
			for (int i = currentLength; i < length; i++) {
				templateList.addElement(newCharList());
			}
		}
		else if (currentLength > length) {
			for (int i = length; i < currentLength; i++) {
				templateList.removeElementAt(templateList.size() - 1);
			}
		}
	}
	
	/**
	 * Function addChars
	 * 
	 * @param char[] list - character array 
	 * 
	 * @returns none
	 */
	public void addChars(char[] list) {
		// Adds the characters to every position, skipping ones that are already present.
		Collection charList;

		Iterator itor = templateList.iterator();
		while (itor.hasNext()) {
			charList = (Collection) itor.next();
			for (int i = 0; i < list.length; i++) {
				Character character = new Character(list[i]);
				if (!charList.contains(character)) {
					charList.add(character);
				}
			}
		}
	}
	
	/**
	 * Function removeChars. Does nothing in this generator.
	 * 
	 * @param char[] charList - a list of characters
	 * 
	 * @return None
	 **/
	public void removeChars(char[] charList) { 
	}

	/**
	 * Function allUpperCase
	 * 					
	 * @param none
	 * 
	 * @returns none
	 */
	public void allUpperCase() {
		Collection charList;
		Collection tempList;
		Iterator charItor;
		Character character;

		Iterator itor = templateList.iterator();
		while (itor.hasNext()) {
			charList = (Collection) itor.next();
			// Iterates a copy so that removing from the live list does not disturb the iteration.
			tempList = new Vector(charList);
			charItor = tempList.iterator();
			while (charItor.hasNext()) {
				character = (Character) charItor.next();
				if (Character.getType(character.charValue()) == Character.LOWERCASE_LETTER)
					charList.remove(character);
			}
		}
	}

	/**
	 * Function allLowerCase
	 * 
	 * @param none
	 * 
	 * @returns none
	 */
	public void allLowerCase() {
		Collection charList;
		Collection tempList;
		Iterator charItor;
		Character character;

		Iterator itor = templateList.iterator();
		while (itor.hasNext()) {
			charList = (Collection) itor.next();
			tempList = new Vector(charList);
			charItor = tempList.iterator();
			while (charItor.hasNext()) {
				character = (Character) charItor.next();
				if (Character.getType(character.charValue()) == Character.UPPERCASE_LETTER)
					charList.remove(character);
			}
		}
	}

	/**
	 * Function setcharlistat
	 * 
	 * @param chars - a char array 
	 * @param startIndex - first position
	 * @param endIndex - last position, Integer.MAX_VALUE for the end
	 * 
	 * @returns none
	 */
	public void setCharListAt(char[] chars, int startIndex, int endIndex) {
		// Integer.MAX_VALUE means the last position. Both bounds are inclusive, and each position
		// gets a fresh list.
		if (endIndex == Integer.MAX_VALUE) {
			endIndex = templateList.size() - 1;
		}

		for (int i = startIndex; i <= endIndex; i++) {
			Collection charV = new Vector();
			for (int j = 0; j < chars.length; j++) {
				charV.add(new Character(chars[j]));
			}
			templateList.setElementAt(charV, i);
		}
	}

	/**
	 * Function newcharlist
	 * 
	 * @param none
	 * 
	 * @returns Collection
	 */
	private Collection newCharList() {
		// Requires defaultCharList to have been built by initialize(String) first.
		return (Collection) ((Vector) defaultCharList).clone();
	}

	/**
	 * Function initializcharlist
	 * @param none 
	 * @returns none
	 */
	private void initializeCharList() {
		Vector tempDefaultCharList = new Vector();
		int startRange = 0;
		int endRange = 0;
		
		// Add all characters defined in the vector of character ranges to the default character list.
		for (int i=0; i<m_characterRanges.length; i++) {
			startRange = m_characterRanges[i][0];
			endRange = m_characterRanges[i][1];
			for (int j=startRange; j<=endRange; j++) {
				char ch = (char) j;
				tempDefaultCharList.add(new Character(ch));
			}
		}
		
		defaultCharList = tempDefaultCharList;
	}

	private static Random getRandom() {
		if (random == null) {	
			try {
				// Falls back to a second provider algorithm; if neither exists, generation fails
				// with a runtime exception.
				random = SecureRandom.getInstance("SHA1PRNG");
			}
			catch (NoSuchAlgorithmException nsa) {
				try {			
					random = SecureRandom.getInstance("IBMSecureRandom");
				}
				catch (NoSuchAlgorithmException nsa1) {						
					SystemLog.getInstance().logError("StandardGenerator : ", nsa1.getMessage(), nsa1);
					throw new RuntimeException("PasswordGenerator error: " + nsa1.getMessage());
				}
			}
		}

		return random;
	}
	
	/**
	 * Initializes the password generator. It may be called any time to reset
	 * the password generation pattern.
	 * @param parameter Intializing parameter for the class.
	 */
	public void initialize(String parameter) {
		// The lock guards only the shared static state; the instance template is reset outside it.
		synchronized(INIT_LOCK) {
			// Set the character ranges for the default character list
			// from a new parameter string.
			if ((parameter != null) && ((lastParameter == null) || (!lastParameter.equals(parameter)))) {
				lastParameter = parameter;
				m_characterRanges = getCharacterRanges(parameter);
				initializeCharList();
			}
			
			if (defaultCharList == null) {
				initializeCharList();
			}
		}

		// Resets this instance's template to the default length with default characters.
		initialize();
	}

	/**
	 * Given a parameter string, extract the character ranges and put them in
	 * an array for further processing.
	 */
	private int[][] getCharacterRanges(String param) {
		// Space-separated tokens of "start,end" or a single value, decoded by Integer.decode. For
		// example "65,90 0x30" gives {65,90} and {48,48}.
		StringTokenizer tokenizer = new StringTokenizer(param, " ");
		int rangeCount = tokenizer.countTokens();
		int[][] ranges = new int[rangeCount][2];
		int idx = 0;
		int i=0;
		String token = "";
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			idx = token.indexOf(",");
			int beginRange = -1;
			int endRange = -1;
			if (idx>0) {
				beginRange = Integer.decode(token.substring(0,idx)).intValue();
				endRange = Integer.decode(token.substring(idx+1)).intValue();
			} else {
				beginRange = Integer.decode(token.substring(0)).intValue();
				endRange = beginRange;
			}
			ranges[i][0] = beginRange;
			ranges[i][1] = endRange;
			i++;
		}
		return ranges;
	}
}
