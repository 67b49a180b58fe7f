package com.ibm.itim.common.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * This class is intended to be a "base" Bean-managed entity bean that
 * supports entity bean functionality.
 * <p>
 * It maintains a "modified" flag and delegates loading, storing and removal
 * of the bean's state to the abstract methods of subclasses.
 */
public abstract class BMEntityBeanBase implements EntityBean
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
    // The object's identity hash plus the primary key, for log lines; prints "nullctx" before a
    // context is set or after it is unset, and "null" when the context has no key yet.
    return "" + System.identityHashCode(this) + ", PK = " +
            (ctx==null?"nullctx":(ctx.getPrimaryKey()==null?"null":ctx.getPrimaryKey().toString()));
  }

  public void ejbActivate()
  {
    // A freshly activated instance holds no unsaved changes, so the flag starts clear.
    setModified(false);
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
   * Passivate the bean and reset the modified flag.
   *
   */
  public void ejbPassivate()
  {
    setModified(false);
  }

  /**
   * Load the bean's state from the datastore,
   * and reset the modified flag.
   */
  public void ejbLoad()
  {
    // The flag is cleared only after refresh() returns; if the read throws, the flag keeps its old
    // value.
    refresh();
    setModified(false);
  }

  /**
   * Store the bean in the datastore and
   * reset the modified flag.
   */
  public void ejbStore()
  {
    // The flag is cleared only when update() returns normally, so a failed store leaves the bean
    // marked modified.
    update();
    setModified(false);
  }

  /**
   * Remove the bean from the datastore.
   */
  public void ejbRemove() throws RemoveException
  {
    remove();
  }

  // pure virtual methods
  /////////////////////////////////////////////////////

  /**
     * Invoked by refresh() when the bean is loaded.
     * Should retrieve the bean's state from the datastore
     * using the passed primary key.
     * 
     * @param pk primary key of bean to read
     * 
     * @return whether the object was read
     * @throws FinderException if the row does not exist
     */
  protected abstract boolean read(PrimaryKey pk) throws FinderException;

  /**
     * Invoked only by the ejbStore() method.
     * Should store the bean's state in the datastore
     */
  protected abstract void update();

  /**
     * Invoked only by the ejbRemove() method.
     * Should delete the bean's state in the datastore.
     * 
     * @throws RemoveException if the remove fails
     */
  protected abstract void remove() throws RemoveException;

  /**
     * Should insert the bean's state into the datastore.
     * 
     * @throws CreateException if the create fails
     */
  protected abstract void create() throws CreateException;

  ///////////////////////////////////////////////////////

  /**
     * Invoked by the base class to refresh all bean state. Should invoke whatever
     * is necessary to refresh all bean state.
     * 
     * @throws EJBException if the object cannot be refreshed
     * @throws NoSuchEntityException if the object no longer exists
     */
  protected void refresh()
  {
    // Needs a context set by setEntityContext; a null ctx here raises NullPointerException, and a
    // key that is not a PrimaryKey raises ClassCastException.
    PrimaryKey pk = (PrimaryKey) this.ctx.getPrimaryKey();
    try
    {
      // The boolean result of read() is ignored; only exceptions signal a missing or unreadable
      // row.
      read(pk);
    }
    catch (ObjectNotFoundException oe)
    {
      // ObjectNotFoundException is a FinderException, so it must be caught first to become
      // NoSuchEntityException rather than a generic EJBException.
      throw new NoSuchEntityException(oe.getMessage());
    }
    catch (FinderException fe)
    {
      throw new EJBException(fe.getMessage());
    }
  }
}
