/*
 * parseSubstitution and parseCondition build a tree of ShortcodeExpr nodes once, and eval walks it
 * later against an object and its sandbox, each node dispatching on mType. Substitution text is
 * split at unescaped "[code:" starts, with closingBracket finding the matching "]"; each
 * shortcode's argument is parsed again as a substitution. Conditions go through ConditionParser,
 * whose operands are themselves parsed as substitutions. A SHORTCODE node evaluates its argument
 * first, then the resolver for its code, then its format.
 */
package com.dalrilio.viz.shortcode;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFConstants;
import com.dalrilio.viz.RFMLView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFDataProviderException;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFDataWidget;
import com.dalrilio.viz.widgets.RFListDataWidget;
import com.dalrilio.viz.widgets.RFMapWidget;
import com.dalrilio.viz.widgets.RFWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.mozilla.javascript.RhinoException;

/**
 * A parsed shortcode expression: a substitution (literal text and [code:source(argument)->format]
 * shortcodes) or a condition (operands compared with == != < <= > >=, combined with && || ! and
 * parentheses). mArguments holds the sub-expressions: the parts of a substitution, a shortcode's
 * argument, the operands of an operator.
 */
public class ShortcodeExpr {
	protected static final String TAG = "ShortcodeExpr";

	protected static final int LITERAL = 0;		// mLiteral
	protected static final int CONCAT = 1;		// literal text and shortcodes
	protected static final int SHORTCODE = 2;	// mCode, mSourceID, mFormat, argument in mArguments
	protected static final int TEST = 3;		// a bare operand in a condition
	protected static final int COMPARE = 4;		// mOperator is == != < <= > >=
	/**
	 * NOT has one argument; AND and OR have two, left then right.
	 */
	protected static final int NOT = 5;
	protected static final int AND = 6;
	protected static final int OR = 7;

	protected static final String[] CODES = { RFConstants.SESSION, RFConstants.FORM, RFConstants.GET, RFConstants.DATA, RFConstants.APP, RFConstants.EVAL };
	/**
	 * The two-character operators are tried first: for "a<=b", trying "<" first would match and
	 * leave "=b" as the right operand.
	 */
	protected static final String[] COMPARE_OPERATORS = { "==", "!=", "<=", ">=", "<", ">" };
	/**
	 * Characters that end a bare operand word; in "a==b" the operand stops at the first '='.
	 */
	protected static final String OPERATOR_CHARS = "()!=<>&|";
	/**
	 * An optional sign, then digits with an optional point or a leading-point fraction, then an
	 * optional exponent, with spaces allowed around it. " -1.5e3 " matches and "1.2.3" does not;
	 * Double.parseDouble ignores the surrounding spaces.
	 */
	protected static final Pattern NUMBER_PATTERN = Pattern.compile("\\s*[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?\\s*");
	/**
	 * A "[" followed by a code name (letters, digits, '-' or '_', not starting with a digit) and a
	 * colon, so "[1:x]" and "[ x]" stay literal text.
	 */
	protected static final Pattern CODE_START_PATTERN = Pattern.compile("\\[[A-Za-z\\-_][A-Za-z0-9\\-_]*:");

	public List<ShortcodeExpr> mArguments = new ArrayList<ShortcodeExpr>();
	protected int mType;
	protected String mText;			// the text as written
	protected String mLiteral;
	protected String mCode;
	protected String mSourceID;
	protected String mFormat;
	protected String mOperator;

	protected ShortcodeExpr(int type, String text) {
		mType = type;
		mText = text;
	}

	//********************************************************************************************************
	//PARSING
	//********************************************************************************************************

	/**
	 * Parses text holding literal text and shortcodes; "[null]" alone is the null value.
	 */
	public static ShortcodeExpr parseSubstitution(String text) throws RFShortcodeException {
		ShortcodeExpr concat = new ShortcodeExpr(CONCAT, text);
		// mLiteral is left null, so eval of this LITERAL returns null rather than any text.
		if (RFShortcode.isNullShortcode(text)) {
			concat.mType = LITERAL;
			return concat;
		}
		// ichLiteral is where the pending literal run starts, and ich is the scan position.
		int ichLiteral = 0;
		int ich = 0;
		while (ich < text.length()) {
			if (isCodeStart(text, ich)) {
				int ichEnd = closingBracket(text, ich);
				if (ichEnd == -1)
					throw new RFShortcodeException("unclosed bracket in shortcode " + text.substring(ich));
				// The text between the previous shortcode and this one becomes a literal; this is
				// skipped when the two shortcodes are adjacent.
				if (ich > ichLiteral)
					concat.mArguments.add(literal(text.substring(ichLiteral, ich)));
				concat.mArguments.add(parseShortcode(text.substring(ich, ichEnd + 1)));
				ich = ichLiteral = ichEnd + 1;
			} else {
				ich++;
			}
		}
		// Adds the trailing literal, or the whole text when no shortcode was found, so "" gives
		// one empty literal.
		if (ichLiteral < text.length() || concat.mArguments.isEmpty())
			concat.mArguments.add(literal(text.substring(ichLiteral)));
		// A single part is returned unwrapped: "[session:x]" gives the SHORTCODE node itself and
		// "abc" a LITERAL.
		return concat.mArguments.size() == 1 ? concat.mArguments.get(0) : concat;
	}

	/**
	 * Parses an "if" clause; eval gives YES or NO.
	 */
	public static ShortcodeExpr parseCondition(String text) throws RFShortcodeException {
		ConditionParser parser = new ConditionParser(text);
		ShortcodeExpr expr = parser.parseOr();
		// Only whitespace may follow the top-level expression; "a == b )" throws at ")".
		if (parser.skipSpace() < text.length())
			throw new RFShortcodeException("unexpected " + text.substring(parser.mPos) + " in condition " + text);
		// Replaces the span parseOr recorded with the whole text, leading and trailing spaces
		// included.
		expr.mText = text;
		return expr;
	}

	protected static ShortcodeExpr literal(String text) {
		ShortcodeExpr expr = new ShortcodeExpr(LITERAL, text);
		// Escaped brackets become plain ones in the value, while mText keeps the backslashes.
		expr.mLiteral = text.replace("\\[", "[").replace("\\]", "]");
		return expr;
	}

	protected static boolean isEscaped(String text, int ich) {
		return ich > 0 && text.charAt(ich - 1) == '\\';
	}

	protected static boolean isCodeStart(String text, int ich) {
		return text.charAt(ich) == '[' && !isEscaped(text, ich) && CODE_START_PATTERN.matcher(text).region(ich, text.length()).lookingAt();
	}

	// index of the ] that closes the [ at ichOpen, skipping quoted text and nested brackets; -1 if none
	protected static int closingBracket(String text, int ichOpen) {
		// depth counts the open brackets, with each unescaped "[" before the next "]" raising it.
		// Tracing "[a:[b:c]]" from 0, assuming no quotes: the "[" at 3 comes before the "]" at 7,
		// so depth becomes 2. The "]" at 7 drops it to 1, and the "]" at 8 drops it to 0, so the
		// method returns 8.
		int depth = 1;
		int ich = ichOpen + 1;
		while (true) {
			int ichClose = RFShortcode.shortcodeEndIndex(text, ich);
			if (ichClose == -1)
				return -1;
			int ichNested = StringUtil.searchCharIgnoreQuotes(text, '[', ich);
			if (ichNested != -1 && ichNested < ichClose) {
				if (!isEscaped(text, ichNested))
					depth++;
				ich = ichNested + 1;
			} else {
				if (!isEscaped(text, ichClose) && --depth == 0)
					return ichClose;
				ich = ichClose + 1;
			}
		}
	}

	// text is one whole shortcode: [code:source(argument)->format]
	protected static ShortcodeExpr parseShortcode(String text) throws RFShortcodeException {
		ShortcodeExpr expr = new ShortcodeExpr(SHORTCODE, text);
		String inner = RFShortcode.stripBrackets(text, "[]");
		expr.mCode = RFShortcode.getShortcodeCode(text, 0);
		if (!Arrays.asList(CODES).contains(expr.mCode))
			throw new RFShortcodeException("unknown shortcode code " + expr.mCode + " in " + text);

		// Drops the code and the colon. For "[data:feed(/a/b)->upper]" with the format "upper",
		// rest is "feed(/a/b)->upper", and the next step cuts 7 characters to leave "feed(/a/b)".
		String rest = inner.substring(expr.mCode.length() + 1);
		expr.mFormat = RFShortcode.getFormattingCode(inner);
		if (expr.mFormat != null)
			rest = rest.substring(0, rest.length() - expr.mFormat.length() - 2 /* "->" */);

		String argument = null;
		// For eval, the whole rest, parentheses included, becomes the argument, and no source id
		// is set.
		if (expr.mCode.equals(RFConstants.EVAL)) {
			// the script is all of the text after the colon
			argument = rest;
		} else {
			// The first "(" outside quotes splits the source id from the argument: "feed(/a/b)"
			// gives "feed" and "/a/b".
			int ichParen = StringUtil.searchCharIgnoreQuotes(rest, '(', 0);
			if (ichParen == -1) {
				expr.mSourceID = rest;
			} else {
				// The count covers quoted parentheses too. "feed(a" fails the endsWith test, and
				// "feed(a))" has 1 opening parenthesis against 2 closing ones.
				if (!rest.endsWith(")") || count(rest, '(') != count(rest, ')'))
					throw new RFShortcodeException("unclosed parenthesis in shortcode " + text);
				expr.mSourceID = rest.substring(0, ichParen);
				argument = rest.substring(ichParen + 1, rest.length() - 1);
			}
		}
		// The argument can hold shortcodes of its own, and an empty "()" gives an empty literal
		// argument.
		if (argument != null)
			expr.mArguments.add(parseSubstitution(argument));
		return expr;
	}

	protected static int count(String text, char ch) {
		int count = 0;
		for (int ich = 0; ich < text.length(); ich++) {
			if (text.charAt(ich) == ch)
				count++;
		}
		return count;
	}

	/**
	 * Recursive descent over a condition: or := and ('||' and)*; and := unary ('&&' unary)*;
	 * unary := '!' unary | '(' or ')' | operand (compare operand)?
	 */
	protected static class ConditionParser {
		protected String mText;
		/**
		 * The next unread character, shared by all the parse methods.
		 */
		protected int mPos = 0;

		protected ConditionParser(String text) {
			mText = text;
		}

		protected int skipSpace() {
			while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
				mPos++;
			return mPos;
		}

		/**
		 * On a miss, mPos has still moved past any leading whitespace.
		 */
		protected boolean take(String token) {
			if (mText.startsWith(token, skipSpace())) {
				mPos += token.length();
				return true;
			}
			return false;
		}

		protected ShortcodeExpr operator(int type, ShortcodeExpr left, ShortcodeExpr right) {
			ShortcodeExpr expr = new ShortcodeExpr(type, null);
			expr.mArguments.add(left);
			if (right != null)
				expr.mArguments.add(right);
			return expr;
		}

		/**
		 * "||" binds looser than "&&", so "a || b && c" becomes OR(a, AND(b, c)).
		 */
		protected ShortcodeExpr parseOr() throws RFShortcodeException {
			int start = skipSpace();
			ShortcodeExpr expr = parseAnd();
			// The operator is left-associative: "a||b||c" becomes OR(OR(a, b), c).
			while (take("||"))
				expr = operator(OR, expr, parseAnd());
			// Each node records its own source span, which getText returns.
			expr.mText = mText.substring(start, mPos);
			return expr;
		}

		protected ShortcodeExpr parseAnd() throws RFShortcodeException {
			int start = skipSpace();
			ShortcodeExpr expr = parseUnary();
			while (take("&&"))
				expr = operator(AND, expr, parseUnary());
			expr.mText = mText.substring(start, mPos);
			return expr;
		}

		protected ShortcodeExpr parseUnary() throws RFShortcodeException {
			int start = skipSpace();
			ShortcodeExpr expr;
			// "!" takes the whole next unary, comparison included: "!a == b" negates the
			// comparison, and "!a && b" becomes AND(NOT a, b).
			if (take("!")) {
				expr = operator(NOT, parseUnary(), null);
			} else if (take("(")) {
				expr = parseOr();
				if (!take(")"))
					throw new RFShortcodeException("missing ) in condition " + mText);
			} else {
				// Only one comparison is allowed per operand pair; "a < b < c" leaves "< c"
				// unread, and parseCondition then throws.
				ShortcodeExpr left = parseOperand();
				expr = null;
				for (String op : COMPARE_OPERATORS) {
					if (take(op)) {
						expr = operator(COMPARE, left, parseOperand());
						expr.mOperator = op;
						break;
					}
				}
				// A bare operand is true when its value is non-null and Utility.getBoolean accepts
				// it.
				if (expr == null)
					expr = operator(TEST, left, null);
			}
			expr.mText = mText.substring(start, mPos);
			return expr;
		}

		// a shortcode, a quoted string or a word, or text joining them
		protected ShortcodeExpr parseOperand() throws RFShortcodeException {
			int start = skipSpace();
			// Bracketed shortcodes and quoted strings are stepped over whole, so spaces and
			// operator characters inside them don't end the operand.
			while (mPos < mText.length()) {
				char ch = mText.charAt(mPos);
				if (ch == '[' && !isEscaped(mText, mPos)) {
					int ichEnd = closingBracket(mText, mPos);
					if (ichEnd == -1)
						throw new RFShortcodeException("unclosed bracket in condition " + mText);
					mPos = ichEnd + 1;
				} else if (ch == '\'' || ch == '"') {
					// A quote ends at the next quote of the same kind; a backslash does not escape
					// it.
					int ichEnd = mText.indexOf(ch, mPos + 1);
					if (ichEnd == -1)
						throw new RFShortcodeException("unclosed quote in condition " + mText);
					mPos = ichEnd + 1;
				} else if (Character.isWhitespace(ch) || OPERATOR_CHARS.indexOf(ch) != -1) {
					break;
				} else {
					mPos++;
				}
			}
			// An empty operand, as in "a == " or "&& b", throws.
			if (mPos == start)
				throw new RFShortcodeException("missing operand at " + mText.substring(start) + " in condition " + mText);
			String operand = mText.substring(start, mPos);
			char first = operand.charAt(0);
			// Quotes are stripped only when the operand is exactly one quoted string: "'a b'"
			// gives a b, while "'a'x" is kept as it is.
			if (operand.length() > 1 && (first == '\'' || first == '"') && operand.indexOf(first, 1) == operand.length() - 1)
				operand = operand.substring(1, operand.length() - 1);
			// Shortcodes inside the operand, quoted ones too, still resolve.
			return parseSubstitution(operand);
		}
	}

	//********************************************************************************************************
	//EVALUATION
	//********************************************************************************************************

	/**
	 * The value of a substitution (null for "[null]" or a shortcode with no value), or YES / NO for a
	 * condition.
	 */
	public String eval(RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {
		switch (mType) {
		case LITERAL:
			return mLiteral;
		case CONCAT:
			StringBuilder sb = new StringBuilder();
			// Parts that are null add nothing; "a[session:x]b" gives "ab" when x has no value.
			for (ShortcodeExpr part : mArguments) {
				String value = part.eval(rfObject, sandbox);
				if (value != null)
					sb.append(value);
			}
			return sb.toString();
		case SHORTCODE:
			return evalShortcode(rfObject, sandbox);
		default:
			return isTrue(rfObject, sandbox) ? RFConstants.YES : RFConstants.NO;
		}
	}

	protected boolean isTrue(RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {
		switch (mType) {
		case AND:
			// Both operators short-circuit, so the right operand's shortcodes are not evaluated
			// when the left one decides.
			return mArguments.get(0).isTrue(rfObject, sandbox) && mArguments.get(1).isTrue(rfObject, sandbox);
		case OR:
			return mArguments.get(0).isTrue(rfObject, sandbox) || mArguments.get(1).isTrue(rfObject, sandbox);
		case NOT:
			return !mArguments.get(0).isTrue(rfObject, sandbox);
		case COMPARE:
			return compare(mOperator, mArguments.get(0).eval(rfObject, sandbox), mArguments.get(1).eval(rfObject, sandbox));
		default:
			String value = mArguments.get(0).eval(rfObject, sandbox);
			return value != null && Utility.getBoolean(value);
		}
	}

	// as numbers when both are numbers, else as text; null equals only null and sorts as ""
	protected static boolean compare(String op, String left, String right) {
		if (left == null || right == null) {
			if (op.equals("=="))
				return left == right;
			if (op.equals("!="))
				return left != right;
			left = (left == null) ? "" : left;
			right = (right == null) ? "" : right;
		}
		int result;
		// When both sides are numbers they compare as doubles, so "10" > "9" and "1.0" == "1".
		// Otherwise String.compareTo applies, so "10" < "9a".
		if (NUMBER_PATTERN.matcher(left).matches() && NUMBER_PATTERN.matcher(right).matches()) {
			double difference = Double.parseDouble(left) - Double.parseDouble(right);
			result = (difference < 0) ? -1 : (difference > 0) ? 1 : 0;
		} else
			result = left.compareTo(right);

		if (op.equals("=="))
			return result == 0;
		if (op.equals("!="))
			return result != 0;
		if (op.equals("<"))
			return result < 0;
		if (op.equals("<="))
			return result <= 0;
		if (op.equals(">"))
			return result > 0;
		// Only ">=" is left here, since ConditionParser sets mOperator only from
		// COMPARE_OPERATORS.
		return result >= 0;
	}

	protected String evalShortcode(RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {
		// The argument is evaluated first, even for codes that don't use it, and it is null when
		// there is none.
		String argument = mArguments.isEmpty() ? null : mArguments.get(0).eval(rfObject, sandbox);
		String value;
		try {
			if (mCode.equals(RFConstants.SESSION))
				value = RFSetAction.getSessionValue(mSourceID);
			else if (mCode.equals(RFConstants.FORM))
				value = getFormValue(sandbox);
			else if (mCode.equals(RFConstants.GET))
				value = new RFGetShortcode().execute(mSourceID, argument, rfObject, sandbox);
			else if (mCode.equals(RFConstants.DATA))
				value = getDataValue(argument, rfObject, sandbox);
			else if (mCode.equals(RFConstants.APP))
				value = new RFAppShortcode().execute(mSourceID, argument, rfObject, sandbox);
			else
				value = RFJavascript.evaluateJavascript(argument, mText, 1);
		} catch (RFDataProviderException ex) {
			// Data source and script failures are rethrown with the shortcode's text; other
			// exceptions pass through unchanged.
			throw new RFShortcodeException("shortcode " + mText + " failed: " + ex.getMessage());
		} catch (RhinoException ex) {
			throw new RFShortcodeException("shortcode " + mText + " failed: " + ex.getMessage());
		}

		// Null values are never formatted, and any exception the formatter throws becomes an
		// RFShortcodeException.
		if (value != null && mFormat != null) {
			try {
				value = RFFormat.formatString(value, mFormat);
			} catch (Exception ex) {
				throw new RFShortcodeException("shortcode " + mText + " format " + mFormat + " failed: " + ex.getMessage());
			}
		}
		return value;
	}

	// the widget's form value, else the one the current view keeps for that id
	protected String getFormValue(RFSandbox sandbox) {
		RFWidget widget = sandbox.findWidgetById(mSourceID);
		String value = (widget != null) ? widget.getFormValue() : null;
		RFMLView view = LoadView.getCurrentView();
		// The view's stored value is used when no widget has the id or the widget gives null.
		if (value == null && view != null)
			value = view.getFormValue(mSourceID);
		return value;
	}

	protected String getDataValue(String xpath, RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException, RFDataProviderException {
		// For a named data source, the argument is the path passed to the provider.
		if (!RFDataWidget.isDataReference(mSourceID)) {
			RFDataProvider provider = sandbox.getDataProviderById(mSourceID);
			if (provider == null)
				throw new RFShortcodeException("data shortcode source = " + mSourceID + " not found");
			return provider.getStringValue(xpath);
		}

		// row or row-index: the row of the list (or map item) the object belongs to
		RFDataProvider provider;
		String rowDataPath;
		int index;
		// A map widget answers with its own data source and the index of its current item.
		if (rfObject instanceof RFMapWidget) {
			RFMapWidget map = (RFMapWidget) rfObject;
			provider = map.getDataProvider();
			rowDataPath = map.getRowDataPath();
			index = map.getCurrentIndex();
		} else {
			// Any other object uses the list data widget that getParentListData finds for it; the
			// row source is looked up by the list's row data id in the list's own sandbox.
			RFListDataWidget list = (rfObject instanceof RFWidget) ? RFListDataWidget.getParentListData((RFWidget) rfObject) : null;
			if (list == null)
				throw new RFShortcodeException("data shortcode " + mText + " is not inside a list row");
			provider = list.getSandbox(false).getDataProviderById(list.getRowDataId());
			rowDataPath = list.getRowDataPath();
			index = RFListDataWidget.getListDataIndex((RFWidget) rfObject);
		}
		// The row index is returned before the row source is checked, so it works even when the
		// list has no row data source.
		if (mSourceID.equals(RFConstants.ROW_INDEX))
			return Integer.toString(index);
		if (provider == null)
			throw new RFShortcodeException("data shortcode " + mText + " has no row data source");
		// Without an argument, "." reads the row itself at the index.
		return provider.getStringValue(rowDataPath, (xpath == null) ? "." : xpath, index);
	}

	//********************************************************************************************************
	//ACCESSORS
	//********************************************************************************************************

	public boolean isShortcode() {
		return mType == SHORTCODE;
	}

	public String getShortcodePrefixCode() {
		return mCode;
	}

	public String getSourceID() {
		return mSourceID;
	}

	// the text as written
	public String getText() {
		return mText;
	}
}
