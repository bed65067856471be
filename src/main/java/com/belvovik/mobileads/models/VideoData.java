/*
 * Parses a whole VAST XML string into its ads, along with the element models that the InLine and
 * Wrapper readers share. parse creates a pull parser, checks the root and hands the Ad list to
 * XmlParsers.readArray. Every model's parse starts on its element's start tag, reads attributes
 * first and walks children with nextChild, skipping any it does not know, so it always finishes on
 * that element's end tag.
 */
package com.belvovik.mobileads.models;

import android.util.Xml;

import com.belvovik.mobileads.XmlParsers;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A VAST document: its ads, each an InLine or a Wrapper. Elements that no model reads are skipped.
 */
public final class VideoData implements AdInfo {
    // null when the document holds no ad
    public final Ad[] ads;

    private VideoData(Ad[] ads) {
        this.ads = ads;
    }

    /**
     * Throws on a malformed document or one whose root is not VAST.
     */
    public static VideoData parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // nextTag moves past the prolog and whitespace to the root start tag; require then throws
        // XmlPullParserException unless that tag is named VAST, and the null namespace leaves the
        // namespace unchecked.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        return new VideoData(XmlParsers.readArray(parser, "Ad", Ad.class));
    }

    /**
     * Moves to the next child element of the current one and returns its name, or null on the
     * current element's END_TAG.
     */
    static String nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Text, comments and other events between children are passed over. Each child is consumed
        // by its reader before the next call, so the END_TAG seen here is the parent's own.
        while (XmlParsers.nextEvent(parser) != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                return parser.getName();
            }
        }
        return null;
    }

    public static final class Ad {
        public final String id;
        public final VASTInLine inLine;
        public final VASTWrapper wrapper;

        private Ad(String id, VASTInLine inLine, VASTWrapper wrapper) {
            this.id = id;
            this.inLine = inLine;
            this.wrapper = wrapper;
        }

        public static Ad parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The id is read before descending. An Ad with neither InLine nor Wrapper keeps both
            // null.
            String id = XmlParsers.readAttribute(parser, "id");
            VASTInLine inLine = null;
            VASTWrapper wrapper = null;
            for (String name; (name = nextChild(parser)) != null; ) {
                if (name.equals("InLine")) {
                    inLine = VASTInLine.parse(parser);
                } else if (name.equals("Wrapper")) {
                    wrapper = VASTWrapper.parse(parser);
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
            return new Ad(id, inLine, wrapper);
        }
    }

    public static final class TrackingEvent {
        /**
         * The event string is the attribute value as VAST writes it; any event outside this list
         * is dropped at parse time.
         */
        public enum Type {
            START("start"), FIRST_QUARTILE("firstQuartile"), MIDPOINT("midpoint"),
            THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), MUTE("mute"), UNMUTE("unmute"),
            PAUSE("pause"), RESUME("resume"), SKIP("skip");

            public final String event;

            Type(String event) {
                this.event = event;
            }
        }

        public final Type type;
        public final String url;

        private TrackingEvent(Type type, String url) {
            this.type = type;
            this.url = url;
        }

        /**
         * Null for an event that the player does not send and for one without a URL.
         */
        public static TrackingEvent parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            String event = XmlParsers.readAttribute(parser, "event");
            // The text is read even for events that get dropped, so the element is consumed before
            // parse returns.
            String url = XmlParsers.readStringTag(parser, parser.getName());
            // Matching is case-sensitive: event="midpoint" with a non-empty URL gives MIDPOINT,
            // while event="creativeView", or any event with an empty URL, gives null.
            for (Type type : Type.values()) {
                if (type.event.equals(event) && url != null && !url.isEmpty()) {
                    return new TrackingEvent(type, url);
                }
            }
            return null;
        }
    }

    // a companion, shown as the end card
    public static final class CompanionAd {
        public final int width;
        public final int height;
        public final String staticResource;

        private CompanionAd(int width, int height, String staticResource) {
            this.width = width;
            this.height = height;
            this.staticResource = staticResource;
        }

        public static CompanionAd parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            // Size attributes are read while the parser is still on the Companion start tag.
            int width = XmlParsers.readIntAttribute(parser, "width");
            int height = XmlParsers.readIntAttribute(parser, "height");
            String staticResource = null;
            for (String name; (name = nextChild(parser)) != null; ) {
                if (name.equals("StaticResource")) {
                    staticResource = XmlParsers.readStringTag(parser, name);
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
            return new CompanionAd(width, height, staticResource);
        }
    }

    public static final class MediaFile {
        public final String type;
        public final String delivery;
        public final int width;
        public final int height;
        public final String url;

        private MediaFile(String type, String delivery, int width, int height, String url) {
            this.type = type;
            this.delivery = delivery;
            this.width = width;
            this.height = height;
            this.url = url;
        }

        public static MediaFile parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The attributes come before readStringTag because reading the text moves the parser
            // off the start tag, and Java evaluates arguments left to right.
            return new MediaFile(XmlParsers.readAttribute(parser, "type"),
                    XmlParsers.readAttribute(parser, "delivery"),
                    XmlParsers.readIntAttribute(parser, "width"),
                    XmlParsers.readIntAttribute(parser, "height"),
                    XmlParsers.readStringTag(parser, parser.getName()));
        }
    }

    public static final class Extension {
        public final String type;
        // the extension's own text; child elements are skipped
        public final String value;

        private Extension(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public static Extension parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            String type = XmlParsers.readAttribute(parser, "type");
            StringBuilder value = new StringBuilder();
            // Text is gathered across TEXT events and nested elements are skipped whole:
            // <Extension>ab<x>c</x>d</Extension> yields "abd", trimmed.
            while (XmlParsers.nextEvent(parser) != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    value.append(parser.getText());
                } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                    XmlParsers.skipElement(parser);
                }
            }
            return new Extension(type, value.toString().trim());
        }
    }
}
