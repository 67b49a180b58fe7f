package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.ldap.ITIMDN;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.util.LdapFilterHelper;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.ldap.util.RDN;

import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Password dictionary contents are stored in the directory as erWord
 * entries one level below erDictionaryName=password.
 */
public class PasswordDictionary {

    /** Default instance. */
    private static PasswordDictionary instance = null;

    /** The relative search base of the dictionary root. */
    private static final String DICTIONARY_RDN = "erDictionaryName=password";

    /** The dictionary word object class. */
    private static final String WORD_CLASS = "erDictionaryItem";
    
    /** The dictionary word RDN attribute. */
    private static final String WORD_RDN = "erWord";
    
    /** The search base in the dataset. */
    private String searchBase;
    /** The search controls. */
    private SearchControls ctls;
    
    
    /** 
     * Factory method for getting the default instance.
     * 
     * @return the default dictionary instance
     */    
    public static PasswordDictionary getInstance() {
        // Lazy creation without synchronization, so concurrent first calls may each build an
        // instance and only one of them is kept.
        if (instance == null) {
            instance =  new PasswordDictionary();
        }
        return instance;
    }


    /**
     * Indicates whether the dictionary contains the specified word.
     * @param word the word to check
     * @return true if it was found, false otherwise
     * 
     * @throws ModelCommunicationException if a communication error occurs.
     * @throws ModelIntegrityException if the dictionary entry is invalid
     */
    public boolean contains(String word)
        throws ModelCommunicationException, ModelIntegrityException {

        LdapDao ldap = null;
        
        try {
            try {
                // A null word is never searched, and contains returns false for it.
                if (word != null) {
                    // search for the word in the server        
                    word = LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(word);
                    
                    // Since the word is escaped first, filter characters such as * or ( in it are
                    // matched literally. For example, "a*b" does not match "ab".
                    String filter = "(&(objectclass="+WORD_CLASS+")"+
                                        "("+WORD_RDN+"="+word+"))";
                    ldap = new LdapDao();
                    // The search covers only entries directly under the dictionary root, and any
                    // match counts as found.
                    Collection result = ldap.search(searchBase, filter, ctls);
                    
                    // if a word was found, the list should not be empty
                    return !result.isEmpty();
                }
                    
            } catch (LDAPServerException e) {
                throw new ModelIntegrityException(e.getMessage(), e);
            } finally {
                // The connection is closed on every path, including when the search throws.
                if (ldap != null) {
                    ldap.close();
                }        
            }
        } catch (NamingException ne) {
            // Naming errors from the search or from closing the connection become communication
            // errors, while server errors become integrity errors.
            throw new ModelCommunicationException(ne.getMessage(), ne);
        }
        
        return false;
    }


    /**
     * Creates a new password dictionary instance.
     */
    private PasswordDictionary() {
        // The search base is root DN, then the enRole root, then erDictionaryName=password. It is
        // computed once per instance.
        ITIMDN dn = new ITIMDN(LdapMapping.ROOT_DN);
        RDN rdn = new RDN();
        rdn.setRDN(LdapMapping.ENROLE_ROOT);
        RDN dictionaryRDN = new RDN();
        dictionaryRDN.setRDN(DICTIONARY_RDN);
        dn.addRDN(rdn);
        dn.addRDN(dictionaryRDN);
        
        searchBase = dn.toString();
        ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
    }
}
