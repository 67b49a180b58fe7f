/*
 * Abstracts how the current transaction is obtained, returning it untyped.
 */
package com.ibm.itim.transaction;

public interface TransactionFactory
{
   Object currentTransaction();
}
