/*
 * Package-private marker interface that adds nothing to Comparable, so implementers need only
 * compareTo.
 */
package com.ibm.itim.policy;

interface SortableByPriority extends Comparable {

}
