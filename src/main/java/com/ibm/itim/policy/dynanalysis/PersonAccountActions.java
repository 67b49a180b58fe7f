/*
 * Collects the results of policy analysis for one person in four lazily created hash sets: account
 * errors, unordered account actions, ordered provisioning sequences and ordered disallowed-account
 * sequences. Same-package code fills the sets through the add methods, and add merges another
 * instance into this one, one set at a time. The getters return the live sets, or null for any
 * kind never added. size and isEmpty count entries across all four sets, and toString renders
 * them. Each add, get, size and isEmpty method calls the entry/exit tracing aspect on entry and,
 * under one of the aspect's guards, again on normal return.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class is used to hold all of the provisioning, de-provisioning and
 * account errors which result from analyzing available policy in the context
 * of a single person.
 */
public class PersonAccountActions {

  // sets
  private Set accountErrors = null;
  /**
   * Holds AccountEnforcementAction objects with no order; it stays null until the first single
   * action is added or merged in.
   */
  private Set singleActions = null;
  /**
   * Each element is a whole List of actions, so one sequence counts as a single entry no matter
   * how many actions it holds.
   */
  private Set orderedProvisionActions = null;
  /**
   * Holds Lists in the same way as the provisioning sequences, but for disallowed accounts.
   */
  private Set orderedDisallowedAccountActions = null;

  // trace logger introduced by the entry/exit aspect
  public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$__TRC;

  // join point static parts of the traced methods
  private static final JoinPoint.StaticPart ajc$tjp_0;
  private static final JoinPoint.StaticPart ajc$tjp_1;
  private static final JoinPoint.StaticPart ajc$tjp_2;
  private static final JoinPoint.StaticPart ajc$tjp_3;
  private static final JoinPoint.StaticPart ajc$tjp_4;
  private static final JoinPoint.StaticPart ajc$tjp_5;
  private static final JoinPoint.StaticPart ajc$tjp_6;
  private static final JoinPoint.StaticPart ajc$tjp_7;
  private static final JoinPoint.StaticPart ajc$tjp_8;
  private static final JoinPoint.StaticPart ajc$tjp_9;
  private static final JoinPoint.StaticPart ajc$tjp_10;
  private static final JoinPoint.StaticPart ajc$tjp_11;

  static {
    try {
      // Builds one static part per traced method, each pairing the kind "method-execution" with
      // that method's signature string; every traced method passes its own part to the aspect, so
      // each trace names the right method.
      Factory factory = new Factory("PersonAccountActions.java",
          Class.forName("com.ibm.itim.policy.dynanalysis.PersonAccountActions"));
      ajc$tjp_0 = factory.makeSJP("method-execution",
          factory.makeMethodSig("0-addSingleAccountAction-com.ibm.itim.policy.dynanalysis.PersonAccountActions-com.ibm.itim.policy.dynanalysis.AccountEnforcementAction:-action:--void-"),
          52);
      ajc$tjp_1 = factory.makeSJP("method-execution",
          factory.makeMethodSig("0-addSingleAccountActions-com.ibm.itim.policy.dynanalysis.PersonAccountActions-java.util.Collection:-actions:--void-"),
          64);
      ajc$tjp_10 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-isEmpty-com.ibm.itim.policy.dynanalysis.PersonAccountActions----boolean-"),
          236);
      ajc$tjp_11 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-size-com.ibm.itim.policy.dynanalysis.PersonAccountActions----int-"), 240);
      ajc$tjp_2 = factory.makeSJP("method-execution",
          factory.makeMethodSig("0-addOrderedAccountActions-com.ibm.itim.policy.dynanalysis.PersonAccountActions-java.util.List:-sequence:--void-"),
          79);
      ajc$tjp_3 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-addAccountError-com.ibm.itim.policy.dynanalysis.PersonAccountActions-com.ibm.itim.policy.dynanalysis.AccountAnalysisError:-accountError:--void-"),
          90);
      ajc$tjp_4 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-getOrderedAccountActions-com.ibm.itim.policy.dynanalysis.PersonAccountActions----java.util.Set-"),
          105);
      ajc$tjp_5 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-getOrderedDisallowedAccountActions-com.ibm.itim.policy.dynanalysis.PersonAccountActions----java.util.Set-"),
          113);
      ajc$tjp_6 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-addOrderedDisallowedAccountAction-com.ibm.itim.policy.dynanalysis.PersonAccountActions-java.util.List:-orderedDeprovisionAction:--void-"),
          121);
      ajc$tjp_7 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-getSingleAccountActions-com.ibm.itim.policy.dynanalysis.PersonAccountActions----java.util.Set-"),
          134);
      ajc$tjp_8 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-getAccountErrors-com.ibm.itim.policy.dynanalysis.PersonAccountActions----java.util.Set-"),
          142);
      ajc$tjp_9 = factory.makeSJP("method-execution",
          factory.makeMethodSig("1-add-com.ibm.itim.policy.dynanalysis.PersonAccountActions-com.ibm.itim.policy.dynanalysis.PersonAccountActions:-moreAccountActions:--void-"),
          146);
      // Sets up the static trace logger field through the aspect, once, when the class is loaded.
      PersonAccountActionsEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAccountActions$__TRC();
    } catch (Throwable thrown) {
      // Any failure, such as a ClassNotFoundException from Class.forName, leaves unchanged through
      // rethrow, so class initialization fails with that throwable; the JVM wraps it in
      // ExceptionInInitializerError unless it is an Error.
      throw rethrow(thrown);
    }
  }

  /**
   * Package-private, so only classes in this package create instances; all four sets start null.
   */
  PersonAccountActions() {
  }

  void addSingleAccountAction(AccountEnforcementAction action) {
    // trace
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, action);
    // Before advice receives a join point carrying this instance and the argument.
    PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
    
    // Creates the set only when it is first needed; a null field therefore means no single action
    // was ever added.
    if (singleActions == null) {
      singleActions = new HashSet();
    }
    // HashSet drops an action equal to one already held, so adding the same action twice leaves
    // one entry.
    singleActions.add(action);
    
    // trace
    if (PersonAccountActionsEntryExit.ajc$if_2479()) {
      // After-returning advice runs only when the aspect's guard allows it, and only on this
      // normal path, not when the method throws.
      PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(ajc$tjp_0);
    }
  } 

  void addSingleAccountActions(Collection actions) {
    // trace
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, actions);
    PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);

    // Copies the elements of actions, not the collection itself. A null collection makes addAll
    // throw, and if the field was null it is left as a new empty set rather than null.
    if (singleActions == null) {
      singleActions = new HashSet();
      singleActions.addAll(actions);
    } else {
      singleActions.addAll(actions);
    }
    
    // trace
    if (PersonAccountActionsEntryExit.ajc$if_2479()) {
      PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(ajc$tjp_1);
    }
  }

  void addOrderedAccountActions(List sequence) {
    // trace
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, sequence);
    PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
    
    if (orderedProvisionActions == null) {
      orderedProvisionActions = new HashSet();
    }
    // Stores a reference to the caller's list as one element, so later changes the caller makes to
    // that list are seen through this set.
    orderedProvisionActions.add(sequence);
    
    // trace
    if (PersonAccountActionsEntryExit.ajc$if_2479()) {
      PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(ajc$tjp_2);
    }
  }

  public void addAccountError(AccountAnalysisError accountError) {
    // trace
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, accountError);
    PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
    
    if (accountErrors == null) {
      accountErrors = new HashSet();
    }
    // Errors equal to one already held are dropped by the HashSet.
    accountErrors.add(accountError);
    
    // trace
    if (PersonAccountActionsEntryExit.ajc$if_2479()) {
      PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(ajc$tjp_3);
    }
  }
  
  public Set getOrderedAccountActions() {
  	// trace
  	JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this);
  	PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
    
	  // Returns the field itself, not a copy, so a caller that changes the set changes this
	  // object; the result is null if no sequence was ever added.
	  Set<Object> ret = orderedProvisionActions;
	
	  // trace
	  if(PersonAccountActionsEntryExit.ajc$if_2470()){
		  // This after-returning variant also receives the value being returned, so the trace can
		  // show it.
		  PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$2$c29bdfb4(ret, ajc$tjp_4);
	  }
	
	  return ret;
 }

  public Set getOrderedDisallowedAccountActions() {
      // trace
  	JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this);
  	PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
      
	  Set<Object> ret = orderedDisallowedAccountActions;
	
	  // trace
	  if(PersonAccountActionsEntryExit.ajc$if_2470()){
		  PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$2$c29bdfb4(ret, ajc$tjp_5);
	  }
	
	  return ret;
 }

public void addOrderedDisallowedAccountAction(List orderedDeprovisionAction) {
    // trace
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, orderedDeprovisionAction);
    PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);

    if (orderedDisallowedAccountActions == null) {
      orderedDisallowedAccountActions = new HashSet();
    }
    // The whole list becomes one element, so callers that read it back see the actions in the
    // order the list holds them.
    orderedDisallowedAccountActions.add(orderedDeprovisionAction);

    // trace
    if (PersonAccountActionsEntryExit.ajc$if_2479()) {
      PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(ajc$tjp_6);
    }
  }

  public Set getSingleAccountActions() {
  	// trace
  	JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this);
  	PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
      
	// Same live set as the field, or null when no single action has been added.
	Set<Object> ret = singleActions;
	
	// trace
	if(PersonAccountActionsEntryExit.ajc$if_2470()){
	    PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$2$c29bdfb4(ret, ajc$tjp_7);
	}
	
    return ret;
}

  public Set getAccountErrors() {
  	// trace
  	JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this);
  	PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
  	
  	// Null when no error has been recorded, so callers must check before iterating.
  	Set<Object> ret = accountErrors;
  	
  	// trace
  	if(PersonAccountActionsEntryExit.ajc$if_2470()){
  		PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$2$c29bdfb4(ret, ajc$tjp_8);
  	}

  	return ret;
  }

  public void add(PersonAccountActions moreAccountActions) {
      // trace
  	JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, moreAccountActions);
  	PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
  	
  	// Each kind is merged independently, and the other instance's getters run their own tracing.
  	// When the other side returns null for a kind, this side's set is left untouched. For example,
  	// if this holds singles {a} and the other holds {a, b} with no sequences, this ends with {a,
  	// b} and its own sequences unchanged.
  	if (moreAccountActions.getSingleAccountActions() != null) {  		
      
      if (singleActions == null) {
        singleActions = new HashSet();
        // Copies elements into a new set, so this instance never shares the other's set object,
        // though the actions and Lists inside are shared.
        singleActions.addAll(moreAccountActions.getSingleAccountActions());

      } else {
        singleActions.addAll(moreAccountActions.getSingleAccountActions());
      }
    }
    
    if (moreAccountActions.getOrderedAccountActions() != null) {
      if (orderedProvisionActions == null) {
        orderedProvisionActions = new HashSet();
        // Merging copies the List references, so a sequence held by both instances is the same
        // List object.
        orderedProvisionActions.addAll(moreAccountActions
            .getOrderedAccountActions());

      } else {
        orderedProvisionActions.addAll(moreAccountActions
            .getOrderedAccountActions());
      }
    }

    if (moreAccountActions.getOrderedDisallowedAccountActions() != null) {
      if (orderedDisallowedAccountActions == null) {
        orderedDisallowedAccountActions = new HashSet();
        orderedDisallowedAccountActions
            .addAll(moreAccountActions
                .getOrderedDisallowedAccountActions());

      } else {
        orderedDisallowedAccountActions.addAll(moreAccountActions
            .getOrderedDisallowedAccountActions());
      }
    }
    if (moreAccountActions.getAccountErrors() != null) {
      if (accountErrors == null) {
        accountErrors = new HashSet();
        accountErrors.addAll(moreAccountActions.getAccountErrors());
        
      } else {
        accountErrors.addAll(moreAccountActions.getAccountErrors());
      }
    }
    
    // trace
    if (PersonAccountActionsEntryExit.ajc$if_2479()) {
      PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$11$96b80ff(ajc$tjp_9);
    }
  }
  
  /**
   * overriding to string to print all of the results held by this class.
   */
  public String toString() {
    // Not traced. Any set that is still null is skipped entirely, while a set that was created but
    // is empty prints only its heading.
    StringBuffer buff = new StringBuffer();

    if (accountErrors != null) {
      buff.append("\nErrors:");
      for (Iterator iter = accountErrors.iterator(); iter.hasNext();) {
        AccountAnalysisError element = (AccountAnalysisError) iter.next();
        // Each element is appended with its own toString and no separator between elements.
        buff.append(element);
      }
    }
    
    if (singleActions != null) {
      buff.append("\nUnordered account actions: ");
      for (Iterator iter = singleActions.iterator(); iter.hasNext();) {
        AccountEnforcementAction element = (AccountEnforcementAction) iter
            .next();
        buff.append(element);
      }
    }
    
    if (orderedProvisionActions != null) {
      buff.append("\nOrdered provision account actions: ");
      // Numbers sequences in the HashSet's iteration order, which need not match the order they
      // were added; the counter restarts at 1 for each section.
      int sequence = 1;
      for (Iterator iter = orderedProvisionActions.iterator(); iter.hasNext();) {
        List element = (List) iter.next();
        buff.append("\nsequence " + sequence + ":");
        // Actions inside one sequence print in the list's own order.
        for (Iterator iterator = element.iterator(); iterator.hasNext();) {
          AccountEnforcementAction action = (AccountEnforcementAction) iterator
              .next();
          buff.append(action);
        }
        sequence++;
      }
    }
    
    if (orderedDisallowedAccountActions != null) {
      buff.append("\nOrdered disallowed account actions: ");
      // Numbered separately from the provisioning sequences, so both sections begin at "sequence
      // 1".
      int sequence = 1;
      for (Iterator iter = orderedDisallowedAccountActions.iterator(); iter
          .hasNext();) {
        List element = (List) iter.next();
        buff.append("\nsequence " + sequence + ":");
        for (Iterator iterator = element.iterator(); iterator.hasNext();) {
          AccountEnforcementAction action = (AccountEnforcementAction) iterator
              .next();
          buff.append(action);
        }
        sequence++;
      }
    }
   
    return buff.toString();
  }
  
  public boolean isEmpty() {
      // trace
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this);
      PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
    
      // Delegates to size, which also runs its own tracing. The result is true when every set is
      // either null or empty.
      boolean ret = (this.size() == 0);

      // trace
      if(PersonAccountActionsEntryExit.ajc$if_2471()){
          PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$3$8e3a0ceb(ret, ajc$tjp_10);
      }
          
      return ret;
  }
  
  public int size() {
      // trace
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this);
      PersonAccountActionsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$1$cd102c33(joinPoint);
      
      // Sums the entries of every non-null set. For example, 2 errors, 3 single actions and 1
      // provisioning sequence of 4 actions give 2 + 3 + 1 = 6.
      int size = 0;
      
      if(accountErrors != null) {
          size += accountErrors.size();
      }
      if(singleActions != null) {
          size += singleActions.size();
      }
      if(orderedProvisionActions != null) {
          // Counts sequences, not the actions inside them.
          size += orderedProvisionActions.size();
      }
      if(orderedDisallowedAccountActions != null) {
          size += orderedDisallowedAccountActions.size();
      }
      // trace
      if(PersonAccountActionsEntryExit.ajc$if_2476()){
              // Uses a separate guard and an advice variant that takes the int result.
              PersonAccountActionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAccountActionsEntryExit$8$17eb3104(size, ajc$tjp_11);
      }    
          
      return size;  
  }

  // rethrows any throwable from the static initializer without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked, so a checked throwable leaves without being declared. The method
    // never returns normally; its RuntimeException return type only lets the caller write "throw
    // rethrow(...)".
    throw (T) thrown;
  }
}
