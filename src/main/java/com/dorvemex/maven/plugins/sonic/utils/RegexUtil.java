package com.dorvemex.maven.plugins.sonic.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex helper for #{...} expressions.
 */
public class RegexUtil {

	/**
	 * Matches all calls to a function specified in the argument:
	 * 
	 * PATTERN: #\{([^\}]*)\} --> matches everything between #{ and }
	 * 
	 * Each match is replaced by its argument, in which str is replaced with replacement.
	 * 
	 * @param text the text to search
	 * @param str the literal text to replace inside each match
	 * @param replacement the literal text to insert
	 * @return the text with every match replaced
	 */
	public static String applyReplaceFunction(String text, String str, String replacement) {
		
		// search for pattern within functional call
		String fullPattern = "#\\{([^\\}]*)\\}";
		
		// prep the regex
		Pattern pat = Pattern.compile(fullPattern);
		// Braces cannot nest: the first } after #{ ends the match, so in "#{a{b}c}" the argument
		// is "a{b" and "c}" is left as is.
		Matcher m = pat.matcher(text);
		
		// prep the string buffer for appending
		StringBuffer matchesFound = new StringBuffer();
		
		// iterate through the found matches - replace each of these
		while (m.find()) {
			// get the argument
			String functionArg = m.group(1);
			
			// append, replacing the given pattern
			m.appendReplacement(matchesFound, Matcher.quoteReplacement(functionArg.replace(str, replacement)));
		}
		m.appendTail(matchesFound);

		return matchesFound.toString();
	}
	
}
