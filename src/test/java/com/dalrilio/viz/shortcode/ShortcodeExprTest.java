/*
 * Exercises ShortcodeExpr directly with literal operands and null context: parse errors must be
 * RFShortcodeExceptions whose message contains the faulty text, evaluation order and escapes are
 * checked in substitutions, and conditions are checked for number comparison, case, quoting, null
 * and operator precedence. The substitution tests create an RFJavascript first, and one test
 * switches the default locale for a feed date.
 */
package com.dalrilio.viz.shortcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrilio.viz.exceptions.RFShortcodeException;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shortcode grammar's error paths and the rules of conditions, on literal operands.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcodeExprTest {
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Passes only on an RFShortcodeException whose message contains the named text. Any other
	 * exception propagates and fails the test, and no exception fails through fail.
	 */
	private static void assertFails(String named, Step step) throws Exception {
		try {
			step.run();
			fail("no error for " + named);
		} catch (RFShortcodeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(named));
		}
	}

	private static String eval(String text) throws Exception {
		// Null arguments, since literal operands need no context.
		return ShortcodeExpr.parseSubstitution(text).eval(null, null);
	}

	private static String cond(String text) throws Exception {
		return ShortcodeExpr.parseCondition(text).eval(null, null);
	}

	@Test
	public void malformedTextIsAnErrorNamingIt() throws Exception {
		new RFJavascript();
		assertFails("[session:name", () -> ShortcodeExpr.parseSubstitution("Hello [session:name"));
		assertFails("nope", () -> ShortcodeExpr.parseSubstitution("[nope:x] and [session:y]"));
		assertFails("[data:feed(/a/b]", () -> ShortcodeExpr.parseSubstitution("[data:feed(/a/b]"));
		assertFails("bogus", () -> eval("[eval:('abc')->bogus]"));
		assertFails("[eval:x y]", () -> eval("[eval:x y]"));
		// Each bad condition is an error: empty text, a missing right operand, an unclosed
		// parenthesis, a single &, two operands with no operator, an unclosed quote and a missing
		// left operand.
		for (String bad : new String[] { "", "[session:x] ==", "(YES && NO", "YES & NO", "YES NO", "'abc == abc", "== 1" }) {
			assertFails(bad, () -> ShortcodeExpr.parseCondition(bad));
		}
	}

	@Test
	public void argumentsAreEvaluatedBeforeTheCodeAndFormatsAfter() throws Exception {
		new RFJavascript();
		// The inner code runs first and gives 3, so the outer one computes 3 * 2.
		assertEquals("6", eval("[eval:[eval:1 + 2] * 2]"));
		// The backslash keeps [session:x] as literal text, while the unescaped code is replaced.
		assertEquals("<X> [session:x] ok", eval("<[eval:('x')->to_upper]> \\[session:x] ok"));
		// The expected value is parsed with the default time zone, so milliseconds is read as
		// local time.
		assertEquals(Long.toString(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2012-03-04T05:06:07").getTime()),
				eval("[eval:('2012-03-04T05:06:07')->milliseconds]"));
	}

	@Test
	public void plainTextANullScriptAndAFeedDateKeepTheirValues() throws Exception {
		new RFJavascript();
		assertEquals("plain", RFShortcode.stripBrackets("plain", "[]"));
		assertNull(eval("[eval:null]"));
		// a feed date's English names parse whatever the device's language
		Locale locale = Locale.getDefault();
		// Under a German default locale, the English day and month names must still parse.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("2012", eval("[eval:('Sun, 04 Mar 2012 05:06:07 GMT')->year]"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void conditionsCompareNumbersAsNumbersAndCombineWithPrecedence() throws Exception {
		assertEquals("YES", cond("10 > 9"));
		assertEquals("YES", cond("1.50 == 1.5"));
		// "9a" is not a number, so the values are compared as text, and "1" sorts before "9".
		assertEquals("YES", cond("10 < 9a"));
		// Text comparison is case-sensitive.
		assertEquals("NO", cond("abc == ABC"));
		assertEquals("YES", cond("'a b' == \"a b\""));
		// [null] equals itself but is not the empty string.
		assertEquals("YES", cond("[null] == [null] && [null] != ''"));
		// && binds tighter: YES || (NO && NO) is YES.
		assertEquals("YES", cond("YES || NO && NO"));
		assertEquals("NO", cond("(YES || NO) && NO"));
		assertEquals("YES", cond("!NO && !(YES && NO)"));
		assertEquals("NO", cond("! 2 >= 1 || NO"));
	}
}
