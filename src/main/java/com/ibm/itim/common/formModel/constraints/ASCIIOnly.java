/*
 * Constraint that, when its parameter is "true", requires the input to match a bracket class of
 * letters, digits, space and listed punctuation, using the gnu.regexp library with Perl 5 syntax.
 */
package com.ibm.itim.common.formModel.constraints;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

public class ASCIIOnly extends ConstraintImpl {

    public boolean isValid(String input, String param)
	{
		if (param.equalsIgnoreCase("true"))
		{
			boolean check = true;
			// Each punctuation mark is backslash-escaped so it is read literally inside the class,
			// and the final space is allowed as well.
			String specialChars = "\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\-\\=\\[\\]\\{\\}\\|\\;\\'\\:\"\\,\\.\\/\\<\\>\\?\\\\ ";
			String asciiChars = new StringBuffer().append("[a-zA-Z0-9").append(specialChars).append("]*").toString();

			try
			{
				RE reg = null;
				// The Perl 5 syntax object is a shared static, so the set(RE_CHAR_CLASSES) call is made on a
				// private copy of it.
				RESyntax res = new RESyntax(RESyntax.RE_SYNTAX_PERL5_S);
				res.set(RESyntax.RE_CHAR_CLASSES);

				reg = new RE(asciiChars, 0, res);
				// The class is followed by *, so an empty input matches.
				check = reg.isMatch(input);
				if (!check)
					setMessageCode(ConstraintFactory.IS_NOT_ASCII);
			}
			catch (REException e)
			{
				// If the pattern does not compile, check is still true and the input is accepted.
				System.out.println("Wrong pattern used in isASCIIOnly checking");
			}
			return check;
		}
		return true;
	}

	public int getTypeCode()
	{
		return ConstraintFactory.ASCII_ONLY;
	}

	public String getTypeName() {
		return ConstraintFactory.TYPE_ASCII_ONLY;
	}

}
