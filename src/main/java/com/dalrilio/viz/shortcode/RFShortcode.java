/*
 * Links objects to the sources their shortcodes read, and parses shortcode text. addReferences and
 * removeReferences walk a ShortcodeExpr and its arguments recursively. A "session" reference ties
 * the child to matching set actions reached from the main widget; other prefixes register the
 * child as an update child of the source object. The remaining static helpers find brackets, codes
 * and formatting suffixes in raw text. The shortcode regex is a lazily compiled static shared by
 * all callers.
 */
package com.dalrilio.viz.shortcode;

import com.dalrilio.viz.LoadView;
import com.dalrilio.viz.RFObject;
import com.dalrilio.viz.RFSandbox;
import com.dalrilio.viz.TagValue;
import com.dalrilio.viz.actions.RFAction;
import com.dalrilio.viz.actions.RFSetAction;
import com.dalrilio.viz.dataproviders.RFDataProvider;
import com.dalrilio.viz.exceptions.RFShortcodeException;
import com.dalrilio.viz.interfaces.RFObjectMethod;
import com.dalrilio.viz.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RFShortcode {
	protected final static String TAG = "RFShortcode";
    /**
     * Compiled on the first isShortcode call and reused afterwards.
     */
    protected static Pattern sShortcodePattern = null;

    /**
     * Recursion over mArguments means a reference nested inside another shortcode's arguments is
     * registered too.
     */
    public static void addReferences(ShortcodeExpr code, RFObject rfChild) {
        if (code.isShortcode()) {
            String id = code.getSourceID();
            if (id != null) {
                String shortcodePrefix = code.getShortcodePrefixCode();
                if (shortcodePrefix.equals("session"))
                    addToSetActions(rfChild, id);
                else if (shortcodePrefix.equals("form") || shortcodePrefix.equals("get") || shortcodePrefix.equals("data") ) {
                    // "data" is linked here; removeReferences handles only "session", "form" and
                    // "get".
                    addObjectAsChild(rfChild, id);
                }
            }
        }

        // check arguments
        if (code.mArguments != null) {
            final Iterator<ShortcodeExpr> iter = code.mArguments.iterator();
            while(iter.hasNext()) {
                final ShortcodeExpr shortcodeExpr = iter.next();
                addReferences(shortcodeExpr, rfChild);
            }
        }
    }


    public static void removeReferences(ShortcodeExpr code, RFObject rfChild) {
        if (code.isShortcode()) {
            String id = code.getSourceID();
            if (id != null) {
                String shortcodePrefix = code.getShortcodePrefixCode();
                if (shortcodePrefix.equals("session"))
                    removeFromSetActions(rfChild, id);
                else if (shortcodePrefix.equals("form") || shortcodePrefix.equals("get")) {
                    removeObjectAsChild(rfChild, id);
                }
            }
        }

        // check arguments
        if (code.mArguments != null) {
            final Iterator<ShortcodeExpr> iter = code.mArguments.iterator();
            while(iter.hasNext()) {
                final ShortcodeExpr shortcodeExpr = iter.next();
                removeReferences(shortcodeExpr, rfChild);
            }
        }
    }

    /**
     * Returns true only when the source object is found. A null or empty id returns false.
     * "user-widget" resolves to the enclosing user widget rather than to a sandbox id.
     */
    protected static boolean addObjectAsChild(RFObject rfChild, String id) {
        boolean result = false;
        if (id != null && id.length() > 0) {
            // find parent by id
            RFObject rfObject = null;
            if (id.equals("user-widget"))
                rfObject = rfChild.findParentUserWidget(false);
            else
                rfObject = rfChild.getSandbox(false).findObjectById(id);
            if (rfObject != null) {
                rfObject.addUpdateChild(rfChild);
                result = true;
            }
        }

        return result;
    }

    protected static boolean removeObjectAsChild(RFObject rfChild, String id) {
        boolean result = false;

        if (id != null && id.length() > 0) {
            // find parent by id
            RFObject rfObject = null;
            if (id.equals("user-widget"))
                rfObject = rfChild.findParentUserWidget(false);
            else
                rfObject = rfChild.getSandbox(false).findObjectById(id);

            if (rfObject != null) {
                rfObject.removeUpdateChild(rfChild);
                result = true;
            }
        }

        return result;
    }

    /**
     * The base version returns null; subclasses such as RFGetShortcode supply the real lookup.
     */
    public String execute(String source, String argument, RFObject rfObject, RFSandbox sandbox) throws RFShortcodeException {
		return null;
	}

    protected static void addToSetActions(RFObject rfChild, String sessionValueId) {
        // SetActionMethod is an inner class, so an outer instance is needed only to construct it.
        RFShortcode shortcode = new RFShortcode();
        LoadView.applyMethodToObjects(rfChild.getLoadView().getMainWidget(), shortcode.new SetActionMethod(rfChild, sessionValueId));
    }

    protected static void removeFromSetActions(RFObject rfChild, String sessionValueId) {
        RFShortcode shortcode = new RFShortcode();
        LoadView.applyMethodToObjects(rfChild.getLoadView().getMainWidget(), shortcode.new RemoveSetActionMethod(rfChild, sessionValueId));
    }


	// remove [] or {} from text
	static public String stripBrackets(String s, String brackets) {
        // If no opening bracket is found, the start stays 0, so "abc]" with "[]" gives "abc".
        int ichStart = 0;
        int ichEnd = -1;

		// The last character is never taken as the opening bracket, and an empty s skips both
		// loops.
		for (int ich = 0; ich < s.length() - 1; ich++) {
			if (s.charAt(ich) == brackets.charAt(0)) {
				ichStart = ich + 1;
				break;
			}
		}

		// Searching backward from the end pairs the first opener with the last closer: "[a[b]]"
		// gives "a[b]".
		for (int ich = s.length() - 1; ich >= ichStart; ich--) {
			if (s.charAt(ich) == brackets.charAt(1)) {
				ichEnd = ich;
				break;
			}
		}
		// With no closer after the opener, as in "[abc", the input comes back unchanged.
		if (ichEnd < ichStart) {
			return s;
		}
		return s.substring(ichStart, ichEnd);
	}
	
	/**
	 * Returns the first provider whose id equals id, or null if none does.
	 */
	static public RFDataProvider findProvider(List<RFDataProvider> list, String id) {
        for (final RFDataProvider provider : list) {
            if (provider.getId().equals(id))
                return provider;
        }
	    return null;
	}


	public static boolean isShortcode(String s) {
        boolean isShortcode = false;
        if (s != null && !isNullShortcode(s)) {
            if (sShortcodePattern == null)
                sShortcodePattern = Pattern.compile("(?ms:(^|[^\\\\])\\[[A-Za-z\\-_][A-Za-z0-9\\-_]*.*[^\\\\]\\])");
            Matcher m = sShortcodePattern.matcher(s);
            isShortcode = m.find();
        }
        return isShortcode;
    }

    /**
     * Exact match only; text must be non-null.
     */
    public static boolean isNullShortcode(String text) {
        return text.equals("[null]");
    }


	// index of closing shortcode character ] from open [ shortcode index
	public static int shortcodeEndIndex(String text, int ich) {
		return StringUtil.searchCharIgnoreQuotes(text, ']', ich);
	}

    // code between the first [ at or after ichStart and the following :
    static public String getShortcodeCode(String text, int ichStart) {
        // skip up to first [
        int ichExprStart = StringUtil.searchCharIgnoreQuotes(text, '[', ichStart);
        // Example: "[get:x]" from 0 finds '[' at 0 and ':' at 4, giving "get"; either delimiter
        // missing gives null.
        if (ichExprStart != -1) {
            int ichColon = StringUtil.searchCharIgnoreQuotes(text, ':', ichExprStart);
            if (ichColon != -1) {
                return text.substring(ichExprStart + 1, ichColon);
            }
        }
        return null;
    }

    // text after "->" that follows the closing paren of the outermost parenthesized group
	static public String getFormattingCode(String text) {
		String formatCode = null;
        boolean inParen = false;
        int inParenCount = 0;

        // Stops at the first ')' that closes the outermost group. "x(a(b))->to_upper" gives
        // "to_upper", while "f(a)(b)->x" gives null because "(a)" is not followed by "->".
        for (int ichScan = 0; ichScan < text.length(); ichScan++) {
            char ch = text.charAt(ichScan);
            if (ch == '(') {
                inParenCount++;
                inParen = true;
            } else if (ch == ')') {
                inParenCount--;
                if (inParenCount == 0 && inParen) {
                    if (text.startsWith("->", ichScan + 1)) {
                        // Everything after "->" is returned, so a trailing "]" stays:
                        // "[get:x(a)->to_lower]" gives "to_lower]".
                        formatCode = text.substring(ichScan + 1 + 2 /* "->" */);
                    }
                    break;
                }
            }
        }

        return formatCode;
	}

    /**
     * Applied to each object reached from the main widget, it attaches the child to every
     * RFSetAction whose tag values contain "values.<id>". For id "score", the key is
     * "values.score".
     */
    public class SetActionMethod implements RFObjectMethod {
        RFObject mRFChild;
        String mSessionValueId;


        public SetActionMethod(RFObject rfChild, String sessionValueId) {
            mRFChild = rfChild;
            mSessionValueId = sessionValueId;
        }

        public void run(RFObject rfObject) {
            final Iterator<RFAction> iterAction = rfObject.getActions().iterator();
            while(iterAction.hasNext()) {
                final RFAction rfAction = iterAction.next();
                if (rfAction instanceof RFSetAction) {
                    if (TagValue.find("values." + mSessionValueId, rfAction.getTagValues()) != null)
                        rfAction.addChild(mRFChild);
                }
            }
        }
    }

    /**
     * Mirror of SetActionMethod: it detaches the child from the same matching set actions.
     */
    public class RemoveSetActionMethod implements RFObjectMethod {
        RFObject mRFChild;
        String mSessionValueId;


        public RemoveSetActionMethod(RFObject rfChild, String sessionValueId) {
            mRFChild = rfChild;
            mSessionValueId = sessionValueId;
        }

        public void run(RFObject rfObject) {
            final Iterator<RFAction> iterAction = rfObject.getActions().iterator();
            while(iterAction.hasNext()) {
                final RFAction rfAction = iterAction.next();
                if (rfAction instanceof RFSetAction) {
                    if (TagValue.find("values." + mSessionValueId, rfAction.getTagValues()) != null) {
                        rfAction.removeChild(mRFChild);
                    }
                }
            }
        }
    }
}
