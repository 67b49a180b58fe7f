package com.ibm.itim.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
  * Represents a message with a message key and a list of tokens.
  * 
  * 
  */
public class Message implements Serializable
{
    public static final String MESSAGE_DELIMITER = ",";
    
    private String key = null;
    private ArrayList tokenList = null;
    
    /**
     * Creates a new message with an empty list of tokens.
     * 
     * @param key  The key
     */
    public Message(String key)
    {
        this.key = key;
        // Always starts with an empty, modifiable list, so addToken works without setting a list
        // first.
        this.tokenList = new ArrayList();
    }
    
    /**
     * Creates a new message with the specified key and list of tokens.
     * 
     * @param key  The key
     * @param tokenList  The list of tokens
     */
    public Message(String key, List tokenList)
    {
        this.key = key;
        // Copies the given list, so later changes to the caller's list do not affect this message;
        // a null list throws.
        this.tokenList = new ArrayList(tokenList);
    }
    
    /**
     * Returns the key of the message.
     * 
     * @return the key of the message.
     */
    public String getKey()
    {
        return this.key;
    }
    
    /**
     * Set the key of the message.
     * 
     * @param key  The key
     */
    public void setKey(String key)
    {
        this.key = key;
    }
    
    /**
     * Returns the list of the message tokens.
     * 
     * @return the list of the message tokens.
     */
    public List getTokenList()
    {
        // Returns the internal list itself, so changes made by the caller alter this message.
        return this.tokenList;
    }
    
    /**
     * Set the list of the message tokens.
     * 
     * @param tokenList  The tokens
     */
    public void setTokenList(List tokenList)
    {
        // Stores a copy of the list, not the caller's list; a null argument throws.
        this.tokenList = new ArrayList(tokenList);
    }
    
    /**
     * Add a token to the list of message tokens.
     * 
     * @param token  The tokens
     */
    public void addToken(String token)
    {
        this.tokenList.add(token);
    }
}
