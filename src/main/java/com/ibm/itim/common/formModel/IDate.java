/*
 * An empty marker type: it declares no methods, only a type that classes can implement.
 */
package com.ibm.itim.common.formModel;

public interface IDate
{
}
