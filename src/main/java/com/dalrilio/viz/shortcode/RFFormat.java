/*
 * Applies a named formatting code to a shortcode's value. formatString dispatches on the code.
 * "extract_image" goes through extractImage, which picks the largest qualifying img from an HTML
 * fragment. Every date code first asks getDateFormat which of two input patterns to parse with.
 * Unsupported codes and image-extraction failures raise RFFormatException; unparseable dates raise
 * ParseException.
 */
package com.dalrilio.viz.shortcode;

import android.text.TextUtils;

import com.dalrilio.viz.exceptions.RFFormatException;
import com.dalrilio.viz.util.StringUtil;
import com.dalrilio.viz.util.Utility;
import com.dalrilio.viz.widgets.RFImageWidget;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

public class RFFormat {
	/**
	 * Used with find(), so a match may sit anywhere in the input, and each field accepts any
	 * number of digits, including none.
	 */
	protected static final String SHORT_DATETIME_REGEXP = "[0-9]*-[0-9]*-[0-9]*T[0-9]*:[0-9]*:[0-9]*";	// yyyy-MM-dd'T'HH:mm:ss
	public final static String UTF8_ENCODING = "UTF-8";

	public final static String TAG = "RFFormat";

    /**
     * An img whose declared width or height is below this is skipped; a missing or empty dimension
     * is never compared against it.
     */
    public static final int MIN_IMAGE_SIZE = 50;
	public static final String WIDTH = "width";
	public static final String HEIGHT= "height";
	public static final String SRC = "src";

    public final static String XPATH_IMG_REFERENCE = "/descendant::img";

    /**
     * Returns text unchanged when it already has an image extension; otherwise returns the src of
     * the img with the largest declared area. A non-numeric size such as "100%" throws
     * NumberFormatException inside the try and so becomes an RFFormatException.
     */
    public static String extractImage(String text) throws
			RFFormatException,
			ParserConfigurationException,
			XPathExpressionException,
			IOException,
			SAXException {
        String value = text;
        if (!RFImageWidget.isValidImageExtension(text)) {
            String bestImage = null;
            try {
                // The base URI is empty, so src values come back exactly as written, with relative
                // paths left unresolved.
                Document doc = Jsoup.parse(text, "");
                Elements imgElements = doc.getElementsByTag("img");

                // Area of the current best image; it stays 0 while the best has no declared size,
                // so any later fully sized image replaces it.
                int maxArea = 0;
                final Iterator<Element> iter = imgElements.iterator();
                while (iter.hasNext()) {
                    final Element imgElement = iter.next();
                    String widthString = imgElement.attr("width");
                    String heightString = imgElement.attr("height");
                    int width  = 0;
                    int height = 0;
                    if (widthString != null && !widthString.equals("")) {
                        width  = Integer.parseInt(widthString);
                        if (width < MIN_IMAGE_SIZE)
                            continue; // skip
                    }

                    if (heightString != null && !heightString.equals("")) {
                        height = Integer.parseInt(heightString);
                        if (height < MIN_IMAGE_SIZE)
                            continue; // skip
                    }

                    // Skips the image unless it beats the best. A sized image needs a strictly
                    // larger area, and once a best exists an unsized one (area 0) never wins.
                    // Trace: 100x100 becomes best (10000), then 200x60 (12000) replaces it, then
                    // an img with no sizes is skipped.
                    if ((width != 0 && height != 0 || bestImage != null) && (width * height <= maxArea)) {
                        continue;
                    }

                    // Jsoup returns "" for a missing attribute, so a src-less img is passed over.
                    final String img = imgElement.attr("src");
                    if (img != null && !img.equals("")) {
                        bestImage = img;
                        if (width != 0 && height != 0)
                            maxArea = width * height;
                    }
                }

                // Reached when no img survives the filters or none has a src.
                if (bestImage == null || bestImage.equals(""))
                    throw new RFFormatException("extract image failed on " + text);
                value = bestImage;
            }
            catch (Exception e) {
                // Every exception from the block, including the one thrown just above, is logged
                // under TAG and replaced by a fresh RFFormatException, so callers see one type for
                // extraction failures.
                Utility.LogException(TAG, e);
                throw new RFFormatException("extract image failed on " + text);
            }
        }

        return value;
	}

	/**
	 * Applies one named format to text. A null formatCode returns text unchanged; an unknown code
	 * throws RFFormatException. Date codes parse the input with the format chosen by
	 * getDateFormat, in English names whatever the device's locale, so unparseable input throws
	 * ParseException.
	 */
	public static String formatString(String text, String formatCode) throws Exception {
		String value = text;
		if (formatCode != null) {
			if (formatCode.equals("extract_image")) {
				value = extractImage(value);
			} else if (formatCode.equals("clean_html")) {
				value = StringUtil.stripHTMLTags(value);
			} else if (formatCode.equals("to_lower")) {
				// toLowerCase and toUpperCase use the device's default locale.
				value = value.toLowerCase();
			} else if (formatCode.equals("to_upper")) {
				value = value.toUpperCase();
			} else if (formatCode.equals("urlencode")) {
				// Form encoding: spaces become "+", and other characters outside the unreserved
				// set become percent-escaped UTF-8 bytes.
				value = URLEncoder.encode (value, "utf-8");
			} else if (formatCode.equals("javascript_escape")) {
				// Escapes <, >, &, ' and " as HTML entities.
				value = TextUtils.htmlEncode(value);
			} else if (formatCode.equals("shortdate")) {
                // The output patterns below take no locale, so their names and time zone come from
                // device defaults; ISO-style input, having no zone, is also read in the default
                // zone.
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                fmt = new SimpleDateFormat("MM/dd/yy");
                value = fmt.format(date);
            } else if (formatCode.equals("mediumdate")) {
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                fmt = new SimpleDateFormat("EEE MMM d");
                value = fmt.format(date);
            } else if (formatCode.equals("longdate")) {
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                fmt = new SimpleDateFormat("EEEE MMMM d, yyyy");
                value = fmt.format(date);
            } else if (formatCode.equals("year")) {
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                fmt = new SimpleDateFormat("yyyy");
                value = fmt.format(date);
            } else if (formatCode.equals("milliseconds")) {
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                // Milliseconds since the Unix epoch, as a decimal string.
                value = Long.toString(date.getTime());
            } else if (formatCode.equals("mediumdatetime")) {
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                // hh is the 12-hour clock and aa the AM/PM marker, as in shorttime below.
                fmt = new SimpleDateFormat("EEE MMM dd, hh:mm aa");
                value = fmt.format(date);
            } else if (formatCode.equals("shorttime")) {
                String inputDateFormat = getDateFormat(value);
                SimpleDateFormat fmt = new SimpleDateFormat(inputDateFormat, Locale.US);
                Date date = fmt.parse(value);
                fmt = new SimpleDateFormat("hh:mm aa");
                value = fmt.format(date);
            } else {
				throw new RFFormatException("shortcode " + text + " unsupported formatting code " + formatCode);
			}

		}

		return value;
	}

    // input is either yyyy-MM-dd'T'HH:mm:ss or a feed-style date (EEE, dd MMM yyyy HH:mm:ss zzz)
    public static String getDateFormat(String dateString) {
        Pattern pattern = Pattern.compile(SHORT_DATETIME_REGEXP);
        Matcher m = pattern.matcher(dateString);
        // Input matching neither form is not rejected here; it fails later in
        // SimpleDateFormat.parse.
        return m.find() ? "yyyy-MM-dd'T'HH:mm:ss" : "EEE, dd MMM yyyy HH:mm:ss zzz";
    }
}
