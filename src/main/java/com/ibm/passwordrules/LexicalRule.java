package com.ibm.passwordrules;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A LexicalRule is a base class for rules that are concerned with
 * the lexical (anagrammatic?) features of a password.
 * It provides a number of utilities.
 */
public abstract class LexicalRule implements Rule, Cloneable, Serializable {
    /**
     * DEFAULT_MAX_SEQUENTIAL_CHARACTERS is used as the default
     * maximum of the number of sequential characters (e.g. "AAA" is three 
     * sequential characters that is over this default limit).
     */
    public final static int DEFAULT_MAX_SEQUENTIAL_CHARACTERS = 2;
    /**
     * UPPER_CASE_ONLY is a flag to indicate the restriction to only have
     * upper case characters in a password
     */
    public final static int UPPER_CASE_ONLY = 0;
    /**
     * LOWER_CASE_ONLY is a flag to indicate the restriction to only have
     * lower case characters in a password
     */
    public final static int LOWER_CASE_ONLY = 1;
    /**
     * Returns a character array that contains the union of two character arrays (dups. removed).
     * @param list1 char[]
     * @param list2 char[]
     */
    protected char[] union(char[] list1, char[] list2) {
        // Both inputs go through LinkedHashSet, so duplicates drop and list1's order comes first,
        // e.g. {a,b,a} and {b,c} give {a,b,c}.
        Set set1 = makeSet(list1);
        Set set2 = makeSet(list2);
        set1.addAll(set2);
        return makeCharList(set1);
    }
    
    /**
     * Returns a character array that contains the intersection of two character arrays (dups. removed).
     * @param list1 char[]
     * @param list2 char[]
     */
    protected char[] intersection(char[] list1, char[] list2) {
        // Order follows list1, e.g. {c,a,b} and {b,c} give {c,b}. Disjoint lists give an empty
        // array, not null.
        Set set1 = makeSet(list1);
        Set set2 = makeSet(list2);
        set1.retainAll(set2);
        return makeCharList(set1);
    }
    
    /**
     * Returns a set that contains the values of the character array passed in (no duplicates).
     * @param list char[]
     */
    protected Set makeSet(char[] list) {
        // A null array throws NullPointerException. The first occurrence of each char keeps its
        // place.
        LinkedHashSet set = new LinkedHashSet(list.length);
        for(int i=0; i<list.length; i++)
            set.add(new Character(list[i]));
        return set;
    }
    
    /**
     * Returns a character array of the values of the collection passed in.
     * @param c <A Collection of Character>
     */
    protected char[] makeCharList(Collection c) {
        // Every element must be a Character, or the toArray cast throws ArrayStoreException.
        Character[] characterList = (Character[])c.toArray(new Character[0]);
        char[] charList = new char[characterList.length];
        for(int i=0; i<characterList.length; i++)
            charList[i] = characterList[i].charValue();
        return charList;
    }
	
    /**
     * The default is to do nothing.
     */
    public void constrain(PasswordGenerator generator) {
    }
    
    /**
     * Calls validate(...) and returns false instead of throwing when validation fails.
     */
    public boolean validateSafe(String password, ValidationInfo info) {
        // Catching Exception also turns runtime failures in a subclass's validate into false.
        try {
            return validate(password, info);
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * This method in is not valid in the context of this class.
     */
    public String getParameter() {
        // Concrete rules expose typed getters such as getMax() in place of this string form.
        throw new RuntimeException("This method in is not valid in the context of this class!\n"+
                                   "Each standard rule class has its own method for getting constraining parameter value.");
    }
    
    /**
     * This method in is not valid in the context of this class.
     */
    public void setParameter(String parameterValue) {
        throw new RuntimeException("This method in is not valid in the context of this class!\n"+
                                   "Each standard rule class has its own method for setting constraining parameter value.");
    }

}  // End of class definition for com.ibm.passwordrules.LexicalRule.
