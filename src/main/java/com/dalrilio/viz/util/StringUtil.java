package com.dalrilio.viz.util;

import org.jsoup.Jsoup;

/**
 * Static string helpers for RFML text, shortcodes and markup.
 */
public class StringUtil {

	// the folder part of a path or URL, up to and with its last '/'; "" when it has none
	public static String getRootPath(String url) {
		// The query is cut first so a '/' inside it isn't taken as a folder: "a/b.html?x=c/d"
		// gives "a/".
		int ichQuery = url.indexOf('?');
		String path = ichQuery < 0 ? url : url.substring(0, ichQuery);
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	// true when text, leading and trailing white space aside, starts with header and ends with trailer (any case)
	public static boolean hasSoftHeaderAndTrailer(String header, String trailer, String text) {
		if (text == null) {
			return false;
		}
		String s = text.trim();
		// The length check keeps header and trailer from sharing characters: "ab" with header "ab"
		// and trailer "b" is false.
		return s.regionMatches(true, 0, header, 0, header.length())
				&& s.length() >= header.length() + trailer.length()
				&& s.regionMatches(true, s.length() - trailer.length(), trailer, 0, trailer.length());
	}

	public static boolean inStringArray(String s, String[] array) {
		if (array != null) {
			for (String item : array) {
				// Items are compared with item.equals(s), so s may be null but the items must not
				// be.
				if (item.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String indent(int level) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
		return sb.toString();
	}

	public static boolean isEntirelyWhitespace(String s) {
		// trim counts every character up to U+0020 as white space, control characters included.
		return s.trim().length() == 0;
	}

	// drops each escape character and keeps the one it escapes: "\[" gives "[", "\\" gives "\"
	public static String removeEscapeChars(String s, char escapeChar) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int ich = 0; ich < s.length(); ich++) {
			char ch = s.charAt(ich);
			// An escape character at the very end has nothing after it and is kept.
			if (ch == escapeChar && ich + 1 < s.length()) {
				ich++;
				ch = s.charAt(ich);
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Index of the first ch at or after ichStart that is not inside a quoted run, or -1. A quote (' or ")
	 * opens a run unless it follows a letter or digit (an apostrophe as in "It's"); the same quote
	 * closes it.
	 */
	public static int searchCharIgnoreQuotes(String text, char ch, int ichStart) {
		char quote = 0;
		// A negative ichStart searches from 0; a quote that never closes hides the rest of the
		// text, giving -1.
		for (int ich = Math.max(ichStart, 0); ich < text.length(); ich++) {
			char c = text.charAt(ich);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == ch) {
				return ich;
			} else if ((c == '"' || c == '\'') && (ich == 0 || !Character.isLetterOrDigit(text.charAt(ich - 1)))) {
				quote = c;
			}
		}
		return -1;
	}

	// the text of an HTML fragment, tags removed and entities decoded
	public static String stripHTMLTags(String html) {
		return Jsoup.parse(html).text();
	}

	// text, white space around it trimmed, without header at its start and trailer at its end (any case) where they are
	public static String stripHeaderAndTrailerSoftly(String text, String header, String trailer) {
		String s = text.trim();
		if (s.regionMatches(true, 0, header, 0, header.length())) {
			s = s.substring(header.length());
		}
		// When s is shorter than trailer the offset is negative and regionMatches is false, so
		// nothing is cut.
		if (s.regionMatches(true, s.length() - trailer.length(), trailer, 0, trailer.length())) {
			s = s.substring(0, s.length() - trailer.length());
		}
		return s;
	}
}
