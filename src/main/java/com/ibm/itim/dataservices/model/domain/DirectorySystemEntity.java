package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.ITIMDN;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Entity for a directory system (tenant) container.
 */
public class DirectorySystemEntity extends OrganizationalContainerEntity
{
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$__TRC;
    /**
	 * The container where challenge list is located in the Directory
	 * Information Tree.
	 */
    private static final String CHALLENGE_ROOT = "cn=challenges";

    /**
     * The attribute ldap name that hold the list of challenges question.
     */
    private static final String QUESTIONS_ATTR = "erLostPasswordQuestion";

    /**
     * The this string contains enroleconfig ou rdn.
     */
    private static final String CONFIG_ROOT = "ou=config";

    /**
     * the delimiting string that separates the challenge from optional tokens.
     * That is deliminator "~"
     */
    private static final String DELIMIT = "~";

    private static PDLogger trace;
    
    /**
     * Constructor.
     * 
     */
    public DirectorySystemEntity(DirectorySystem dirSystem)
    {
        super(dirSystem);
    }

    /**
     * A directory system has no parent entity, so this always returns null. Callers walking up the
     * tree stop here.
     */
    public DirectoryObjectEntity getParent()
    {
        return null;
    }

    /**
	 * Gets the challenge/question list defined in this directory system. Each
	 * question specifies a question that the user will have to answer.
	 * Search for the Challenge/Question list attributes from the directory 
	 * and return this list to the caller.	 
	 *
	 * @throws ModelCommunicationException
	 *             if communication to the directory fails.
	 * @throws ObjectNotFoundException
	 *             if challenge container could not be found
	 * @return The list of Challenge questions defined in this directory system.
	 */
    public Collection getChallenges() throws ModelCommunicationException, ObjectNotFoundException
    {
        DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
        DistinguishedName tenantDN = this.getDistinguishedName();
        //Create the DistinguishedName for the Challenge Container.
        ITIMDN dn = new ITIMDN(tenantDN.toString());
        //split the challenge root into two rdn.
        RDN enroleRoot = new RDN();
        enroleRoot.setRDN(LdapMapping.ENROLE_ROOT);
        RDN challengeRoot = new RDN();
        challengeRoot.setRDN(CHALLENGE_ROOT);
        //add the rdn into dn.
        dn.addRDN(enroleRoot);
        dn.addRDN(challengeRoot);
        //get the distinguishedname.
        DistinguishedName lookupDN = new DistinguishedName(dn.toString());
        //lookup the DirectoryObjectEntity using this dn.
        DirectoryObjectEntity dirEntity = dirSearch.lookup(lookupDN);
        //now get the Challenge Question values.
        AttributeValue attr = dirEntity.getDirectoryObject().getAttribute(QUESTIONS_ATTR);
        Collection challenges;
        //Create a vector of length 0 to return in case of no configured challenge question.
        if (attr == null) {
            // An absent attribute is treated as an empty list, so the caller gets an empty
            // collection rather than null.
            challenges = new Vector(0);
        } else {
            challenges = attr.getValues();
        }
        //create the vector to hold the string type challenges.
        Collection questions = new Vector();
        //iterate through challenges and add them to questions
        Iterator ite = challenges.iterator();
        while (ite.hasNext()) {
            //get the challenge locale.
            String challengeLocale = (String) ite.next();
            //use tokenizer to split into a challenge and a challenge locale.
            StringTokenizer sTokenizer = new StringTokenizer(challengeLocale, DELIMIT);
            if (sTokenizer.hasMoreTokens()) {
                //create a new challenge object here.
                Challenge challengeObject = new Challenge();
                //Challenge i.e. challenge value should be first in
                //the value. check for this.
                String challengeToken = sTokenizer.nextToken();
                // The question is trimmed before unescaping. A first token that is blank still
                // adds a Challenge, but its question is never set.
                if ((challengeToken != null) && (challengeToken.trim().length() > 0)) {
                    String challenge = challengeToken.trim();
                    //set the non-null value in challenge object.
                    challenge = TextUtility.unEscapeCharacter(challenge,"&#126",DELIMIT);
                    challengeObject.setQuestion(challenge);
                }
                //now get the locale for this challenge.
                if (sTokenizer.hasMoreTokens()) {
                    String localeToken = sTokenizer.nextToken();
                    if ((localeToken != null) && (localeToken.trim().length() > 0)) {
                        //next Token is locale for this challenge....
                        //Create a locale object to pass to the challenge object
                        StringTokenizer st = new StringTokenizer(localeToken.trim(), "_");
                        String language = "";
                        String country = "";
                        if (st.hasMoreTokens()) {
                            language = st.nextToken();
                            if (st.hasMoreTokens()) {
                                country = st.nextToken();
                            }
                        }
                        // If the locale token has only a language, such as "fr", country stays ""
                        // and the result is new Locale("fr", "").
                        challengeObject.setLocale(new Locale(language, country));
                    }
                }
                //end of tokenzing each challenge question with the locale.
                //now set this challenge to the questions.
                questions.add(challengeObject);
            }
            //end of getting each challenge.
        }
        return questions;
    }

    /**
     * Sets the given list of challenges in this directory system.
     * 
     * @param questions
     *            -
     *            Collection of <code>Challenge</code> objects containing
     *            the challenge questions and their optional locales.
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    public void setChallenges(Collection questions) throws ModelCommunicationException, ObjectNotFoundException
    {
        DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
        DistinguishedName tenantDN = this.getDistinguishedName();
        //create the DistinguishedName for the Challenge Container.
        ITIMDN dn = new ITIMDN(tenantDN.toString());
        //split the challenge root into two rdn.
        RDN enroleRoot = new RDN();
        enroleRoot.setRDN(LdapMapping.ENROLE_ROOT);
        RDN challengeRoot = new RDN();
        challengeRoot.setRDN(CHALLENGE_ROOT);
        //add the rdn into dn.
        dn.addRDN(enroleRoot);
        dn.addRDN(challengeRoot);
        //get the distinguishedname.
        DistinguishedName lookupDN = new DistinguishedName(dn.toString());
        //lookup the DirectoryObjectEntity using this dn.
        DirectoryObjectEntity dirEntity = dirSearch.lookup(lookupDN);
        //now get the directory Object of the entity.
        DirectoryObject dirObj = dirEntity.getDirectoryObject();
        // questions must not be null, and every element must be a Challenge or the cast below
        // throws ClassCastException. Nothing is written to the directory until all elements are
        // converted.
        Iterator ite = questions.iterator();
        //Create a collection to be set in the attribute value list. 
        Collection challenges = new Vector();
        while (ite.hasNext()) {
            Challenge challengeObject = (Challenge) ite.next();
            // A "~" inside the question is escaped to "&#126" so that getChallenges can still
            // treat the first "~" as the question/locale separator.
            String challenge = TextUtility.escapeCharacter(challengeObject.getQuestion(),DELIMIT,"&#126");
            Locale locale = challengeObject.getLocale();
            //if locale is null just the question object.
            if (locale == null) {
                //just post the question.
                challenges.add(challenge);
            } else {
                //tokenize the question and the locale.
                challenges.add(challenge + DELIMIT + locale.toString());
            }
        }
        // The whole attribute is replaced with exactly the given list, so any challenge left out
        // of questions is removed. An empty collection writes the attribute with no values.
        AttributeValue attr = new AttributeValue(QUESTIONS_ATTR, challenges);
        //set this attribute in directory object.
        dirObj.setAttribute(attr);
        //finally update the directory object in the directory.
        dirEntity.update();
    }

    
   /**
   * Gets platform independent configuration entity
   * @return POConfigurationEntity The platform independent configuration entity
   */
  public POConfigurationEntity getPOConfigurationEntity() 
     throws ModelCommunicationException,ObjectNotFoundException
  {
    
    LdapDao ldapDao = null;    
    POConfigurationEntity poConfigEntity = null;
    String thisMethod = "getPOConfigurationEntity";
    String thisDN = "";
 
    DistinguishedName tenantDN = getDistinguishedName(); 
    CompoundDN searchContext = new CompoundDN( tenantDN );
    DITLayout layout = DITLayoutManager.getInstance().getLayout();
    String category = "Config";
    DistinguishedName searchBase = layout.getPhysicalContext( searchContext, category );
    
    // This is set before the try so the not-found message can name the DN that was searched.
    thisDN = searchBase.toString();
       
    //Create filter.
    String filter = FilterFactory.create("objectclass", "erPOConfiguration", false);    
    // The filter requires erEnabled to be present, with any value, and ANDs that with the object
    // class filter. An entry without erEnabled is never found.
    StringBuffer sb = new StringBuffer("(&");
    sb.append("(");
    sb.append("erEnabled");
    sb.append("=*)"); 
    sb.append(filter);
    sb.append(")");
    //End create search filter
    

    try
    {
      
      
      //Allocate one-level search controls.
      SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
      
      //Get ldapDao instance and search for objects with search filter
      ldapDao = new LdapDao();      
      Collection col = ldapDao.search(searchBase.toString(), sb.toString(), ctls);

      //Take the first LDAPObject returned in Collection
      Iterator e = col.iterator();
      // Only the first match is used, and no sort is requested. If several enabled
      // erPOConfiguration entries exist under the search base, which one is returned is not fixed.
      // With no match the method returns null.
      if (e.hasNext())
      {       
        LDAPObject dirObj = (LDAPObject) (e.next());
        
        //Convert directory object to POConfigurationEntity
        AttributeValues avs = dirObj.getAttributeValues();         
        DistinguishedName dn = new DistinguishedName(dirObj.getDN());
        POConfiguration poConfig = new POConfiguration(dn, avs);
        poConfigEntity = new POConfigurationEntity(poConfig);
      
      }
       
    }
    catch (NameNotFoundException nef)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
      Object[] tokens = {thisDN, nef.getExplanation()};
      throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
    }
    catch (LDAPServerException se)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
      StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
      throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
    }
    catch (NamingException ne)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
      StandardExceptionParameters sep = new StandardExceptionParameters(ne);
      throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
    }
    finally
    {
      // A failure to close is only traced, so it cannot replace the result or the exception from
      // the search.
      try
      {
        if (ldapDao != null)
          ldapDao.close();        
      }
      catch (NamingException ex)
      {
        trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
      }
    }
           
    return poConfigEntity;
  }


  public WorkflowConfigurationEntity getWorkflowConfigurationEntity() 
  throws ModelCommunicationException,ObjectNotFoundException
  {
    
    LdapDao ldapDao = null;    
    WorkflowConfigurationEntity configEntity = null;
    String thisMethod = "getWorkflowConfigurationEntity";
    String thisDN = "";
 
    DistinguishedName tenantDN = getDistinguishedName(); 
    CompoundDN searchContext = new CompoundDN( tenantDN );
    DITLayout layout = DITLayoutManager.getInstance().getLayout();
    String category = "Config";
    DistinguishedName searchBase = layout.getPhysicalContext( searchContext, category );
    
       
    //Create filter.
    String filter = FilterFactory.create("objectclass", "erWFConfiguration", false);    
    StringBuffer sb = new StringBuffer("(&");
    sb.append("(");
    sb.append("erEnabled");
    sb.append("=*)"); 
    sb.append(filter);
    sb.append(")");
    //End create search filter

    try
    {
      
      
      //Allocate one-level search controls.
      SearchControls ctls = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
      
      //Get ldapDao instance and search for objects with search filter
      ldapDao = new LdapDao();
      // thisDN is assigned inside the try here. It is still set before the search, so the
      // not-found message carries the search base.
      thisDN = searchBase.toString();
      Collection col = ldapDao.search(searchBase.toString(), sb.toString(), ctls);

      //Take the first LDAPObject returned in Collection
      Iterator e = col.iterator();
      // Only the first match is used. With no match the method returns null, not an exception.
      if (e.hasNext())
      {       
        LDAPObject dirObj = (LDAPObject) (e.next());
        
        //Convert directory object to WorkflowConfigurationEntity
        DistinguishedName dn = new DistinguishedName(dirObj.getDN());
        WorkflowConfiguration poConfig = new WorkflowConfiguration(dn, dirObj.getAttributeValues());
        configEntity = new WorkflowConfigurationEntity(poConfig);
      
      }
       
    }
    catch (NameNotFoundException nef)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
      Object[] tokens = {thisDN, nef.getExplanation()};
      throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens);
    }
    catch (LDAPServerException se)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
      StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
      throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
    }
    catch (NamingException ne)
    {
      trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
      StandardExceptionParameters sep = new StandardExceptionParameters(ne);
      throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
    }
    finally
    {
      try
      {
        if (ldapDao != null)
          ldapDao.close();        
      }
      catch (NamingException ex)
      {
        trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
      }
    }
           
    return configEntity;
  }

  
  /**
   * The logical context holds just this tenant's DN.
   */
  public CompoundDN getLogicalNameContext()
  {  
    CompoundDN logicalContext = new CompoundDN();
    DITLayoutManager.getInstance().getLayout().getNamingAuthority();
    DistinguishedName dn = getDistinguishedName();
    logicalContext.append(dn);
    return logicalContext;
  }

  /**
   * trace is set when the class is loaded, so it is ready before any method can log with it.
   */
  static
  {
    trace = JLogUtil.getTraceLogger(DirectorySystemEntity.class);
  }

}
