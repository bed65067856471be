/*
 * Helpers for walking VAST-style XML with an XmlPullParser that the caller has already positioned.
 * The tag readers require the parser on the named START_TAG and leave it on the matching END_TAG.
 * skipElement and readArray consume whole subtrees, and nextEvent turns an early end of document
 * into an exception. readArray builds items by calling the parse method of the model class it is
 * given.
 */
package com.belvovik.mobileads;

import android.text.TextUtils;

import com.belvovik.mobileads.models.VASTInLine;
import com.belvovik.mobileads.models.VASTWrapper;
import com.belvovik.mobileads.models.VideoData;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParsers {
    /**
     * Precondition: on a START_TAG. It returns on the matching END_TAG; for <a><b/>x</a> the depth
     * goes 1, 2, 1, 0.
     */
    public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (nextEvent(parser)) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * parser.next(), but a document that ends before its elements close throws, where the parser
     * would return END_DOCUMENT again and again.
     */
    public static int nextEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.next();
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of document");
        }
        return event;
    }

    public static String readAttribute(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        return parser.getAttributeValue(null, name);
    }

    public static int readIntAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty attribute gives -1, which can't be told apart from an attribute "-1";
        // non-numeric text throws NumberFormatException.
        return !TextUtils.isEmpty(value) ? Integer.valueOf(value) : -1;
    }

    public static float readFloatAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return !TextUtils.isEmpty(value) ? Float.valueOf(value) : -1f;
    }

    /**
     * An empty element such as <a></a> makes readText return null while leaving the parser on the
     * END_TAG, so the second require still passes.
     */
    public static String readStringTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return result;
    }

    public static int readIntTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String digit = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        // An empty element passes null here, and parseInt throws NumberFormatException.
        return Integer.parseInt(digit);
    }

        /**
         * next() reports CDATA as TEXT, so CDATA content is read too. nextTag then skips
         * whitespace and must land on a tag, so mixed content like <a>x<b/></a> stops on <b> and
         * the caller's END_TAG require fails.
         */
        private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = null;
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText().trim();
                parser.nextTag();
            }
            return result;
    }

    public static boolean readBooleanTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String booleanResult = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);

        // Only integers 1 and 0, after trimming, are accepted; "01" is true. "2" or an empty
        // element throw the IllegalArgumentException below, and "true" throws
        // NumberFormatException, which is a subclass of it.
        if (!TextUtils.isEmpty(booleanResult)) {
            int number = Integer.valueOf(booleanResult);

            if (number == 1) {
                return true;
            } else if (number == 0) {
                return false;
            }
        }

        throw new IllegalArgumentException("Error parsing boolean: " + tagName + " == " + booleanResult);
    }

    /**
     * Reads the children of the current element until its END_TAG, so the parser must be on the
     * container's START_TAG. Children whose names match tagName, ignoring case, are parsed; all
     * others are skipped. Returns null, not an empty array, when nothing matched.
     */
    public static <T> T[] readArray(XmlPullParser parser, String tagName, Class<T> clazz) throws IOException, XmlPullParserException {
        List<T> items = new ArrayList<>();
        String currentTagName = null;
        T[] finalList = null;

        // This loop treats the next END_TAG as the container's end, so each item's parse method
        // must consume its element through that element's own END_TAG.
        while (nextEvent(parser) != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            currentTagName = parser.getName();

            if (currentTagName.equalsIgnoreCase(tagName)) {
                T item = null;

                // Dispatch is by class name. An unsupported class returns null at the first
                // matching child and leaves the parser inside the container.
                if (clazz.getName().equals(VideoData.Ad.class.getName())) {
                    item = (T) VideoData.Ad.parse(parser);
                } else if (clazz.getName().equals(VideoData.TrackingEvent.class.getName())) {
                    item = (T) VideoData.TrackingEvent.parse(parser);
                } else if (clazz.getName().equals(VASTWrapper.Creative.class.getName())) {
                    item = (T) VASTWrapper.Creative.parse(parser);
                } else if (clazz.getName().equals(VASTInLine.Creative.class.getName())) {
                    item = (T) VASTInLine.Creative.parse(parser);
                } else if (clazz.getName().equals(VideoData.CompanionAd.class.getName())) {
                    item = (T) VideoData.CompanionAd.parse(parser);
                } else if (clazz.getName().equals(VideoData.MediaFile.class.getName())) {
                    item = (T) VideoData.MediaFile.parse(parser);
                } else if (clazz.getName().equals(VideoData.Extension.class.getName())) {
                    item = (T) VideoData.Extension.parse(parser);
                } else {
                    // unsupported element type
                    return null;
                }

                // Null items from a parse method are dropped rather than stored.
                if (item != null) {
                    items.add(item);
                }
            } else {
                XmlParsers.skipElement(parser);
            }
        }

        if (items.size() != 0) {
            // Array.newInstance creates an array whose runtime type really is T[], so callers can
            // keep it as a typed array without a cast failing.
            T[] tmpArray = (T[]) Array.newInstance(clazz, items.size());
            finalList = items.toArray(tmpArray);
        }

        return finalList;
    }
}
