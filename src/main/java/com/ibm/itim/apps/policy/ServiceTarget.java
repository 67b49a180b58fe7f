/*
 * Describes which services a policy targets: a type code (service type, a specific service, all
 * services, or a host selection policy) plus a name whose meaning depends on that type. compare
 * decides whether two targets denote the same thing, and isExistInTargetList uses it to scan a
 * collection. toString renders the type and name for display.
 */
package com.ibm.itim.apps.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class ServiceTarget implements Serializable
{

  public final static long TYPE_SERVICE_TYPE = 0L ;
  public final static long TYPE_SERVICE_NAME  = 1L ;
  public final static long TYPE_ALL           = 2L ;
  public final static long TYPE_HOST_SELECTION_POLICY = 3L ;
  public final static long TYPE_NONE = -1L ;

  private long targetType ;
  private String targetName ;
  private int attribute1 ;
  
  public ServiceTarget(long targetType, String targetName)
  {
    this.targetType = -1L ;
    this.targetName = "" ;
    this.targetType =  targetType ;
    this.targetName = targetName ;
  }

  public long getTargetType(){
    return targetType ;
  }

  public void setTargetType(long type){
    this.targetType = type ;
  }


  public void setTargetName(String name){
    this.targetName = name ;
  }

  public String getTargetName(){
    return this.targetName ;
  }
  

  public String toString()
  {
    StringBuffer buff = new StringBuffer() ;
    String strTargetType = null ;
    // The type is cast to int for the switch; TYPE_NONE or any other code leaves the label null,
    // and the name is left out only for TYPE_ALL.
    switch((int)targetType){
    case (int)TYPE_SERVICE_TYPE :
      strTargetType = "SERVICE TYPE" ;
      break ;
    case (int)TYPE_SERVICE_NAME :
      strTargetType = "SERVICE NAME" ;
      break ;
    case (int)TYPE_ALL :
      strTargetType = "ALL SERVICES" ;
      break ;
    case (int)TYPE_HOST_SELECTION_POLICY :
      strTargetType = "DYNAMIC SERVICE SELECTION" ;
      break ;
    }
    buff.append("\ntarget type: ") ;
    buff.append(strTargetType) ;
    if(targetType != TYPE_ALL){
      buff.append("\ntarget name: ") ;
      buff.append(targetName) ;
    }

    return buff.toString() ;
  }
  
  /**
   * Stops at the first element whose compare with this target succeeds, and returns false for an
   * empty collection; every element must be a ServiceTarget or the cast fails.
   */
  public boolean isExistInTargetList(Collection targetList)
  {
    boolean result = false ;
    ServiceTarget targetfromIter = null ;
    for(Iterator iter = targetList.iterator(); iter.hasNext() && !result;){
      targetfromIter =  (ServiceTarget) iter.next() ;
      result = targetfromIter.compare(this) ;
    }
    return result ;
  }
  

  /**
   * Types must match first. TYPE_ALL then matches regardless of name, while service-type and
   * host-selection names match ignoring case, so "Abc" equals "abc". Service names are parsed into
   * DistinguishedName objects and compared with equals.
   */
  private boolean compare(ServiceTarget pt)
  {
    boolean result = false ;
    long targetType = pt.getTargetType() ;
    String targetName = pt.getTargetName() ;

    if(targetType != this.targetType) return false ;
    else if(targetType == TYPE_ALL && this.targetType == TYPE_ALL) return true ;
    else if((targetType == TYPE_SERVICE_TYPE ||
             targetType == TYPE_HOST_SELECTION_POLICY) &&
            targetName.equalsIgnoreCase(this.getTargetName()))
      return true ;
    else if(targetType == TYPE_SERVICE_NAME){
      // service names are compared as distinguished names
      DistinguishedName targetDN = new DistinguishedName(targetName) ;
      DistinguishedName thisTargetDN = new DistinguishedName(this.getTargetName()) ;
      if(targetDN.equals(thisTargetDN)) return true ;
      else return false ;
    }
    else return false ;
  }
    
}
