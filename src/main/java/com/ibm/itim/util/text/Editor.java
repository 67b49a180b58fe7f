package com.ibm.itim.util.text;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.I18NMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A String editor that can handle white space, formatting, etc.
 */

public class Editor
{



	/**
	 * Constant for readOnlyDateFormat string property key
	 */
	private static final String READ_ONLY_DATE_FORMAT = "readOnlyDateFormat";

	/**
	 * Used when the "readOnlyDateFormat" label is not defined for the locale, for example "Mar 05,
	 * 2024 02:07:09 PM" style output with 12-hour clock and zone name.
	 */
	private static final String DEFAULT_DATE_FORMAT = "MMM dd, yyyy hh:mm:ss a z";
	
	public static final boolean ESCAPE_SPECIAL_CHAR = true;
	public static final boolean NO_ESCAPE_SPECIAL_CHAR = false;
	
	/**
	 * Read a file into a String
	 * @param uri of the file
	 * @return String containing the contents of the file
	 */
	public static String readInput(String uri) throws IOException
	{
		// Each char read is appended as-is, so surrogate pairs survive because they arrive as two
		// separate chars.
		StringBuffer buffer = new StringBuffer();
		FileInputStream fis = new FileInputStream(uri);
		// The file is always decoded as UTF-8, regardless of the platform default encoding.
		InputStreamReader isr = new InputStreamReader(fis, "UTF8");
		Reader in = new BufferedReader(isr);
		int ch;
		while ((ch = in.read()) > -1)
		{
			buffer.append((char) ch);
		}
		// The reader is closed only on the normal path; an IOException thrown by read() leaves the
		// stream open.
		in.close();
		return buffer.toString();
	}

	/**
	 * @see com.ibm.itim.common.formModel.TextUtility#replaceLiteral
	 */
	public static String replace(String s, String olds, String news)
	{
		return TextUtility.replaceLiteral(s, olds, news);
	}

	/* add a specified number of trailing space characters
	 * to the end of the specified string.  If the string
	 * is longer than the specified number of characters,
	 * the string is returned unchanged.  Otherwise the padded
	 * string is truncated to be <space> characters long.
	 * 
	 */
	public static String formatSpace(String s, int spaces)
	{
		// A string longer than the width is never truncated; only shorter or equal strings are
		// padded.
		if (s.length() > spaces)
		{
			return s;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(s);
		for (int i = 0; i < spaces; i++)
		{
			sb.append(' ');
		}
		// Appending "spaces" blanks then cutting to "spaces" chars gives exactly that width, e.g.
		// "ab" with 5 becomes "ab   ".
		return (sb.toString()).substring(0, spaces);

	}

	/**
	 * print the specified date time in the specified format,
	 * appropriate for the specified locale.
	 */
	public static String getFormattedDate(Date theDate, String format, Locale loc)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(format, loc);
		return sdf.format(theDate);
	}

	/* print the  date time (corrected to the current time zone)
	 * in the format specified by Labels.properties for the specified locale
	 */
	public static String getFormattedDate(Date theDate, Locale loc)
	{
		//I18N Message labels
		I18NMessage labels = new I18NMessage(loc, I18NMessage.LABEL_BUNDLE);
		String format = labels.getMessage(READ_ONLY_DATE_FORMAT);
		// A lookup that comes back equal to its own key is taken to mean the key is missing from
		// the bundle.
		if (format.equals(READ_ONLY_DATE_FORMAT))
			format = DEFAULT_DATE_FORMAT;
		return getFormattedDate(theDate, format, loc);
	}

	/**
	 * print the specified date time in the format specified by
	 * Labels.properties, appropriate for the default locale.
	 */
	public static String getFormattedDate(Date theDate)
	{
		return getFormattedDate(theDate, Locale.getDefault());
	}

	/*
	 * take a string and replace items delimited by the separator (e.g. "%")
	 * with i18n text from a resource bundle of the specified locale.
	 * The separators are kept around the replaced text.
	 * eg:
	 *		String text = "Something %AboutText% besides %TradingInformation%";
	 *		String rbName = "com.mycompany.myproject.web.MyTextRB";
	 *		String formattedText = Editor.replaceI18N(text, rbName, Locale.FRENCH, "%");
	 *
	 *	in the MyTextRB.properties the following strings are stored:
 				AboutText=About Trading
 				TradingInformation=Where you Buy Low and Sell High

		choose to escape special characters (replace ampersand (&) with & )
		set isEscapeSpecialChar to true;
		
		Placeholders should be alpha-numeric only. If a placeholder contains a token which is not alphanumeric 
		in a given I18n message, the output might look unexpected.
		Example:
			I18n message is A %B% is my %cOde% and my token is %ab?cd%
	*/

	public static String replaceI18N(String s, String rb,Locale loc, String seperator)
	{
		return replaceI18N(s, rb, loc, seperator, NO_ESCAPE_SPECIAL_CHAR);
	}
	
	/**
	 * Same as replaceI18N(String, String, Locale, String), optionally escaping
	 * special characters in the replacement text.
	 * @param s text containing the delimited keys
	 * @param rb name of the resource bundle
	 * @param loc locale of the resource bundle
	 * @param seperator delimiter around the keys
	 * @param isEscapeSpecialChar whether to escape special characters
	 * @return the text with the keys replaced
	 */
	public static String replaceI18N(String s, String rb,Locale loc, String seperator, boolean isEscapeSpecialChar)
	{
		// The separator is placed in the regex unquoted, so regex metacharacters in it act as
		// regex syntax; "\S*" also stops a key at whitespace, so "%a b%" is not replaced.
		Pattern pattern = Pattern.compile(seperator + "(\\S*)" + seperator);
		Matcher matcher = pattern.matcher(s);

		I18NMessage i18n = new I18NMessage(loc, rb);
		StringBuffer result = new StringBuffer();

		while (matcher.find())
		{
			// This strips exactly one character at each end, so it only works for a one-character
			// separator.
			String strippedMatch = matcher.group().substring(1);
			// stripedMatch contains the % sign at the end
			strippedMatch = strippedMatch.substring(0, strippedMatch.length() - 1);
			// strip out the final %
			String i18nMessage = i18n.getMessage(strippedMatch, null);
			
			StringBuffer replacement = new StringBuffer();
			replacement.append(seperator);
			if(isEscapeSpecialChar){
				i18nMessage = TextUtility.escapeSpecialCharacters(i18nMessage);
			}
			replacement.append(i18nMessage);
			replacement.append(seperator);
			
			// The replacement is quoted so that "$" or "\" in the translated text is not read as a
			// group reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement.toString()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

}
