/*
 * Reads the Wrapper part of a VAST ad: the URI of the next document and, for each creative, only
 * the tracking events of its Linear element. Every other child is skipped whole. Like the InLine
 * readers, it loops over VideoData.nextChild, so each parse returns with the parser on its own
 * element's end tag.
 */
package com.belvovik.mobileads.models;

import com.belvovik.mobileads.XmlParsers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ad that points at another VAST document, with the tracking of its own creatives.
 */
public final class VASTWrapper {
    public final String adTagUri;
    public final Creative[] creatives;

    private VASTWrapper(String adTagUri, Creative[] creatives) {
        this.adTagUri = adTagUri;
        this.creatives = creatives;
    }

    static VASTWrapper parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String adTagUri = null;
        Creative[] creatives = null;
        for (String name; (name = VideoData.nextChild(parser)) != null; ) {
            if (name.equals("VASTAdTagURI")) {
                // Stays null when the wrapper has no VASTAdTagURI.
                adTagUri = XmlParsers.readStringTag(parser, name);
            } else if (name.equals("Creatives")) {
                creatives = XmlParsers.readArray(parser, "Creative", Creative.class);
            } else {
                XmlParsers.skipElement(parser);
            }
        }
        return new VASTWrapper(adTagUri, creatives);
    }

    public static final class Creative {
        // those of its Linear element; null when it has none
        public final VideoData.TrackingEvent[] trackingEvents;

        private Creative(VideoData.TrackingEvent[] trackingEvents) {
            this.trackingEvents = trackingEvents;
        }

        public static Creative parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            VideoData.TrackingEvent[] trackingEvents = null;
            for (String name; (name = VideoData.nextChild(parser)) != null; ) {
                // A creative child that is not Linear, such as a companion, is skipped whole and
                // leaves trackingEvents untouched.
                if (!name.equals("Linear")) {
                    XmlParsers.skipElement(parser);
                    continue;
                }
                // The inner loop consumes the Linear element up to its end tag before the outer
                // loop looks for the next sibling. If there are several Linear elements, the last
                // TrackingEvents wins.
                for (String child; (child = VideoData.nextChild(parser)) != null; ) {
                    if (child.equals("TrackingEvents")) {
                        trackingEvents = XmlParsers.readArray(parser, "Tracking", VideoData.TrackingEvent.class);
                    } else {
                        XmlParsers.skipElement(parser);
                    }
                }
            }
            return new Creative(trackingEvents);
        }
    }
}
