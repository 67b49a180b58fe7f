/*
 * Static helpers that combine or filter lists of ServiceTarget and collections of Membership
 * objects. mergeTargets and mergeMemberships drop entries common to both inputs and join what
 * remains, changing the passed-in collections as they go; removeTargets builds a new list and
 * leaves its inputs unchanged. No state is kept between calls.
 */
package com.ibm.itim.webclient.policy.util;

import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public class PolicyManagementUtil {

	// removes common targets from collections and merges them together
	public static ArrayList mergeTargets(ArrayList a, ArrayList b) {
		// For each target in a, the first equal target in b is removed, and the break stops using
		// b's iterator once b has changed. Example: a=[X,Y], b=[X,Z] leaves b=[Z].
		if (a!=null) {
			for (ListIterator list_a = a.listIterator(); list_a.hasNext();) {
				ServiceTarget target_a = (ServiceTarget)list_a.next();
				if (b!=null) {
					for (ListIterator list_b = b.listIterator(); list_b.hasNext();) {
						int thisTarget=list_b.nextIndex();
						ServiceTarget target_b = (ServiceTarget)list_b.next();
						if (target_a.equals(target_b)) {
							b.remove(thisTarget);
							break;
						}
					}
				}
			}
		}

		// The reverse pass removes from a each target still left in b, so a=[X], b=[X,X] ends as
		// a=[] and b=[X], and X is kept once.
		if (b!=null) {
			for (ListIterator list_b = b.listIterator(); list_b.hasNext();) {
				ServiceTarget target_b = (ServiceTarget)list_b.next();
				if (a!=null) {
					for (ListIterator list_a = a.listIterator(); list_a.hasNext();) {
						int thisTarget=list_a.nextIndex();
						ServiceTarget target_a = (ServiceTarget)list_a.next();
						if (target_b.equals(target_a)) {
							a.remove(thisTarget);
							break;
						}
					}
				}
			}
		}

		// p always equals c.size(), so add(p, ...) appends a's remaining targets and then b's,
		// e.g. [X,Y] and [Z] give [X,Y,Z].
		ArrayList c = new ArrayList();
		int p=0;
		if (a!=null) {
			for (ListIterator listIt = a.listIterator(); listIt.hasNext();) {
				ServiceTarget target=(ServiceTarget)listIt.next();
				c.add(p,target);
				p++;
			}
		}
		if (b!=null) {
			for (ListIterator listIt = b.listIterator(); listIt.hasNext();) {
				ServiceTarget target=(ServiceTarget)listIt.next();
				c.add(p,target);
				p++;
			}
		}
		return c;
	}

	// keeps targets of other types, and targets of the selected type only if contained in a
	public static ArrayList removeTargets(ArrayList a, ArrayList b, long selectType) {

		ArrayList c = new ArrayList();

		if (a!=null) {
			if (a.size()>0) {
				// Targets of selectType survive only if a contains an equal one; other types
				// always survive. With selectType 1, a=[T] and b=[T(1),U(1),V(2)] give [T,V].
				if (b!=null && b.size()>0) {
					for (ListIterator list_b = b.listIterator(); list_b.hasNext();) {
						list_b.nextIndex();
						ServiceTarget target_b = (ServiceTarget)list_b.next();
						long targetType = target_b.getTargetType();
						if (targetType==selectType && a.contains(target_b)) {
							c.add(target_b);
						}
						else if (targetType!=selectType) {
							c.add(target_b);
						}
					}
				}
				else {
					c.addAll(a);
				}
			}
			else {
				// An empty a keeps only b's targets whose type differs from selectType.
				if (b!=null) {
					for (ListIterator list_b = b.listIterator(); list_b.hasNext();) {
						list_b.nextIndex();
						ServiceTarget target_b = (ServiceTarget)list_b.next();
						long targetType = target_b.getTargetType();
						if (targetType!=selectType) {
							c.add(target_b);
						}
					}
				}
			}
		}
		return c;
	}

	// removes common membership definitions from collections and merges them together
	public static Collection mergeMemberships(Collection a, Collection b) {
		// Each non-null membership in a removes the first b entry for which compare returns true,
		// using the iterator's own remove.
		if (a!=null) {
			for (Iterator list_a = a.iterator(); list_a.hasNext();) {
				Membership target_a = (Membership)list_a.next();
				if (target_a!=null) {
					if (b!=null) {
						for (Iterator list_b = b.iterator(); list_b.hasNext();) {
							Membership target_b = (Membership)list_b.next();
							if (target_a.compare(target_b)) {
								list_b.remove();
								break;
							}
						}
					} else {
						return a;
					}
				}
			}
			if (b!=null) {
				// a receives b's remaining entries, so a must accept addAll; the same a object is
				// returned.
				a.addAll(b);
			}
			return a;
		} else {
			return b;
		}
	}
}
