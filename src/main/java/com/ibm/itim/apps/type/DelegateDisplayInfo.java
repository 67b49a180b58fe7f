/*
 * Holds one delegation record for display: the delegate's DN, user ID and name, the delegation
 * period, whether notification was sent, and an active flag. Only the two dates and the status can
 * change after construction.
 */
package com.ibm.itim.apps.type;

import com.ibm.itim.common.ValueObject;

import java.util.Date;

/**
 * Class to hold information about User Delegation
 *
 */
public class DelegateDisplayInfo extends ValueObject
{
  /**
   * With no status argument, status keeps its default of false.
   */
  public DelegateDisplayInfo(String delegateDN, String userID, String name,
  Date startDate, Date endDate, boolean isNotified)
    
  {
    this.delegateDN = delegateDN;
    this.userID     = userID;
    this.name       = name;
    this.startDate  = startDate;
    this.endDate    = endDate;
    this.isNotified = isNotified;
  }  
  
  public DelegateDisplayInfo(String delegateDN, String userID, String name, 
  Date startDate, Date endDate, boolean isNotified, int status)
    
  {
    this.delegateDN = delegateDN;
    this.userID     = userID;
    this.name       = name;
    this.startDate  = startDate;
    this.endDate    = endDate;
    this.isNotified = isNotified; 
    // The int status maps inversely: 0 gives true and 1 gives false. Any other value, for example
    // 2, matches neither branch and leaves status at its default false.
    if(0 == status)
    {
      this.status = true;
    }
    else if(1 == status)
    {
      this.status = false;
    }
  }  

  private String  delegateDN = "";
  private String  userID = "";
  private String  name = "";
  private Date    startDate = new Date();
  private Date    endDate = new Date();
  private boolean status = false;
  private boolean isNotified = false;
  
  public String getDelegateDN()
  { 
    return delegateDN;
  }
  
  public String getUserID()
  {
    return userID;
  }
  
  public String getName()
  {
    return name;
  }
  
  /**
   * Returns the stored Date object, not a copy, so changing it alters this record.
   */
  public Date getStartDate()
  {
    return startDate;
  }
  
  public Date getEndDate()
  {
    return endDate;  
  }  
  
  public boolean getStatus()
  {
  	return status;
  }
  
  public void setStatus(boolean status)
  {
  	 this.status = status;
  }

  public void setStartDate(Date date)
  {
    startDate = date;
  }
  
  public void  setEndDate(Date date)
  {
    endDate = date;
  }
  
  public boolean getIsNotified()
  {
	 return isNotified;
  }
  
}
