package com.ibm.passwordrules;

/**
 * PasswordGenerator is an interface that allows for the generation of a 
 * valid password from a rule.  Rule implementations will call the interface 
 * methods to constrain the character set in the set that is used to 
 * randomly generate a password.
 */
public interface PasswordGenerator {
    // constant denoting use of the last character in the array...
    int LAST_CHARACTER_INDEX = Integer.MAX_VALUE;
    
    /**
     * Create a password that meets the current constraints.
     * @return a password meeting the current constraints.
     */
    public String generate();
    
    /**
     * Set the length to be generated (requested value).  Other constraints must be
     * honored so the requested value is just an upper bound.
     * @param len the requested length.
     */
    public void setLength(int len);
    
    /**
     * Add in the allowable list of characters that can be used to generate 
     * the password.  Depending on the implementation, different modes of handling 
     * (such as filtering) can be used in addition to simply adding the characters to
     * the pre-existing character list.
     * @param charList Allowable characters in the form of an array of characters.
     */
    public void addChars(char[] charList);
    
    /**
     * Remove all the characters in a list from the generator.
     * @param charList the of characters to remove from the vocabulary of characters.
     */
    public void removeChars(char[] charList);
    
    /**
     * Make all characters to be uppercase in the password.
     */
    public void allUpperCase();
    
    /**
     * Make all characters to be lowercase in the password.
     */
    public void allLowerCase();
    
    /**
     * Set the list of allowable character at a positionin the password.  Depending on
     * the implementation, different modes of handling can be used.  In fact,
     * different modes of handling may be used for different ranges of positions.
     * @param charList <Allowable list of characters>
     * @param startIndex <Start of range of length>
     * @param endIndex <End of range of length>
     */
    public void setCharListAt(char[] charList, int startIndex, int endIndex);
    
    /**
     * GeneratorFactory calls this once after construction, passing the matching property value, or
     * null when the default generator is used.
     */
    public void initialize(String prefix);
}
