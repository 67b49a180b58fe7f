/*
 * Checks a collection of constraint objects for combinations that cannot all hold, and converts
 * constraint objects into form-model Constraint entries. verify runs four private checks and stops
 * at the first that reports a conflict: minimum length above maximum length, minimum value above
 * maximum value, more than one character-set constraint, and more than one syntax constraint. Each
 * check first filters the collection by class, then inspects only the filtered items.
 */
package com.ibm.itim.common.formModel.constraints;

import com.ibm.itim.common.formModel.Constraint;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ConstraintHelper {
	/**
	 * Checks that a collection of constraints does not contradict itself.
	 * 
	 * @param constraints
	 * @return boolean
	 */
	public static boolean verify(Collection constraints) {
		boolean result = true;

		// A null collection counts as consistent and gives true.
		if (constraints != null) {
			if (minLengthIsGreaterThanMaxLength(constraints) || minValueIsGreaterThanMaxValue(constraints)
					|| isConstrainedByMultipleCharacterSets(constraints) || isConstraintedByMoreThanOneSyntax(constraints)) {
				result = false;
			}
		}
		return result;
	}

	// if only verifier is minlength and maxlength
	private static boolean minLengthIsGreaterThanMaxLength(Collection constraints) {
		boolean result = false;
		Iterator it = constraints.iterator();
		Collection temp = new Vector();

		while (it.hasNext()) {
			ConstraintType constType = (ConstraintType) it.next();
			if (constType instanceof MaxLength || constType instanceof MinLength) {
				temp.add(constType);
			}
		}

		// The comparison runs only when exactly two length constraints are found, which is
		// expected to be one MinLength and one MaxLength.
		if (temp.size() == 2) {
			MaxLength maxLen = null;
			MinLength minLen = null;

			Iterator it1 = temp.iterator();

			while (it1.hasNext()) {
				ConstraintType c = (ConstraintType) it1.next();
				// The pair may come in either order: the first item is tried as MinLength, and if
				// that cast fails it is taken as MaxLength and the second as MinLength; both items
				// are read in one pass, so the loop body runs once.
				try {
					minLen = (MinLength) c;
					c = (ConstraintType) it1.next();
					maxLen = (MaxLength) c;
				} catch (ClassCastException cce) {
					maxLen = (MaxLength) c;
					c = (ConstraintType) it1.next();
					minLen = (MinLength) c;
				}
			}

			if (minLen != null && maxLen != null) {
				Object minParam = minLen.getParameter();
				Object maxParam = maxLen.getParameter();

				// Parameters may be held as Integer or as String; Strings are parsed, so min "12"
				// with max "10" reports a conflict, and a non-numeric String makes
				// Integer.parseInt throw NumberFormatException out of verify.
				try {
					Integer minVal = (Integer) minParam;
					Integer maxVal = (Integer) maxParam;
					if (minVal.intValue() > maxVal.intValue()) {
						result = true;
					}
				} catch (ClassCastException cce) {
					String valMax = (String) maxParam;
					String valMin = (String) minParam;
					int maxP = Integer.parseInt(valMax);
					int minP = Integer.parseInt(valMin);
					if (minP > maxP) {
						result = true;
					}
				}

			}

		}

		return result;
	}

	// if ONLY verifiers are minvalue and maxvalue
	private static boolean minValueIsGreaterThanMaxValue(Collection constraints) {
		boolean result = false;
		Iterator it = constraints.iterator();
		Collection temp = new Vector();

		while (it.hasNext()) {
			ConstraintType constType = (ConstraintType) it.next();
			if (constType instanceof MaxValue || constType instanceof MinValue) {
				temp.add(constType);
			}
		}

		// Same pairing and parameter handling as the length check, applied to MinValue and
		// MaxValue.
		if (temp.size() == 2) {
			MaxValue maxVal = null;
			MinValue minVal = null;

			Iterator it1 = temp.iterator();

			while (it1.hasNext()) {
				ConstraintType c = (ConstraintType) it1.next();
				try {
					minVal = (MinValue) c;
					c = (ConstraintType) it1.next();
					maxVal = (MaxValue) c;
				} catch (ClassCastException cce) {
					maxVal = (MaxValue) c;
					c = (ConstraintType) it1.next();
					minVal = (MinValue) c;
				}
			}

			if (minVal != null && maxVal != null) {
				Object minParam = minVal.getParameter();
				Object maxParam = maxVal.getParameter();

				try {
					Integer minValue = (Integer) minParam;
					Integer maxValue = (Integer) maxParam;
					if (minValue.intValue() > maxValue.intValue()) {
						result = true;
					}
				} catch (ClassCastException cce) {
					String valMax = (String) maxParam;
					String valMin = (String) minParam;
					int maxP = Integer.parseInt(valMax);
					int minP = Integer.parseInt(valMin);
					if (minP > maxP) {
						result = true;
					}
				}
			}

		}

		return result;
	}

	// if there is more than one character set restrictions...
	private static boolean isConstrainedByMultipleCharacterSets(Collection constraints) {
		boolean result = false;
		Iterator it = constraints.iterator();
		Collection temp = new Vector();

		while (it.hasNext()) {
			ConstraintType constType = (ConstraintType) it.next();
			if (constType instanceof ASCIIOnly || constType instanceof ASCII7 || constType instanceof ASCII8) {
				temp.add(constType);
			}
		}

		// Any two of ASCIIOnly, ASCII7 and ASCII8 count as a conflict, even two of the same class.
		if (temp.size() > 1) {
			result = true;
		}

		return result;
	}

	// if there is more than one syntax restrictions...
	private static boolean isConstraintedByMoreThanOneSyntax(Collection constraints) {
		boolean result = false;
		Iterator it = constraints.iterator();
		Collection temp = new Vector();

		while (it.hasNext()) {
			ConstraintType constType = (ConstraintType) it.next();
			if (constType instanceof EMail || constType instanceof IPV4 || constType instanceof IPV6
					|| constType instanceof DomainName) {
				temp.add(constType);
			}
		}

		// Any two of EMail, IPV4, IPV6 and DomainName count as a conflict.
		if (temp.size() > 1) {
			result = true;
		}

		return result;
	}

	/**
	 * Builds one Constraint per element from its type name and the string form of its parameter;
	 * elements that are not ConstraintType are skipped, and a null collection gives an empty
	 * result.
	 */
	public static Collection convert(Collection constraints) {
		Collection result = new Vector();

		if (constraints != null) {
			ConstraintType constraintType = null;
			Constraint constXML;
			Iterator it = constraints.iterator();

			while (it.hasNext()) {
				try {
					constraintType = (ConstraintType) it.next();
					// Only ClassCastException is caught, so a null parameter makes toString throw
					// NullPointerException out of this method.
					constXML = new Constraint(constraintType.getTypeName(), constraintType.getParameter().toString());
					result.add(constXML);

				} catch (ClassCastException cce) {
					continue;
				}
			}
		}
		return result;
	}
}
