package com.ibm.itim.common.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This class is intended to be a "base" Container-managed entity bean that
 * supports generic entity bean functionality.
 * Currently, the only extra function that it provides is setting and
 * maintenance of an internal "modified" flag that tells whether the
 * state of the bean has been modified.
 */
public class CMEntityBeanBase implements EntityBean
{
  /**
     * The bean's context.
     */
  protected EntityContext ctx;

  /**
     * Does the bean need to be stored?
     */
  protected transient boolean isDirty = false;

  /**
     * Obtain the state of the bean's modified flag.
     * Subclasses should call this method rather
     * than inspecting the isDirty attribute.
     * 
     * @return the current state of the modified flag
     */
  public boolean isModified()
  {
    return this.isDirty;
  }

  /**
     * Set the state of the bean's modified flag.
     * Subclasses should call this method rather
     * than setting the isDirty attribute.
     * 
     * @param flag the new state of the modified flag
     *
     */
  public void setModified(boolean flag)
  {
    this.isDirty = flag;
  }

  public String id()
  {
    // Identity hash plus primary key for log lines; "nullctx" when no context is set, "null" when
    // the context has no key.
    return "" + System.identityHashCode(this) + ", PK = " + (ctx == null ? "nullctx" : (ctx.getPrimaryKey() == null ? "null" : ctx.getPrimaryKey().toString()));
  }

  public void ejbActivate()
  {
  }

  public void setEntityContext(EntityContext ctx)
  {
    this.ctx = ctx;
  }

  /**
   * Unset the entity context.
   */
  public void unsetEntityContext()
  {
    this.ctx = null;
  }

  /**
   * Passivation needs no extra work; the container manages the state.
   */
  public void ejbPassivate()
  {
  }

  /**
   * Loading needs no extra work; the container manages the state.
   */
  public void ejbLoad()
  {
  }

  /**
   * Reset the modified flag once the container has stored the bean.
   */
  public void ejbStore()
  {
    // The container persists the fields itself, so the only work left is clearing the modified
    // flag after each store.
    setModified(false);
  }

  /**
   * Removal needs no extra work; the container manages the state.
   */
  public void ejbRemove() throws RemoveException
  {
  }
}
