/*
 * Reads the InLine part of a VAST ad with an XmlPullParser that sits on the element's start tag.
 * Each reader loops over VideoData.nextChild, which dispatches on child names, and hands repeated
 * elements to XmlParsers.readArray along with the element name and model class. Unknown children
 * are skipped whole, so every reader consumes exactly its own element and returns on its end tag,
 * ready for the caller's loop. Times written as HH:MM:SS become whole seconds through parseTime.
 */
package com.belvovik.mobileads.models;

import android.text.TextUtils;

import com.belvovik.mobileads.XmlParsers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ad that the document holds whole: its creatives and extensions.
 */
public final class VASTInLine {
    public final Creative[] creatives;
    public final VideoData.Extension[] extensions;

    private VASTInLine(Creative[] creatives, VideoData.Extension[] extensions) {
        this.creatives = creatives;
        this.extensions = extensions;
    }

    static VASTInLine parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Creative[] creatives = null;
        VideoData.Extension[] extensions = null;
        // If Creatives or Extensions repeats, only the last one is kept; a missing one leaves its
        // field null.
        for (String name; (name = VideoData.nextChild(parser)) != null; ) {
            if (name.equals("Creatives")) {
                creatives = XmlParsers.readArray(parser, "Creative", Creative.class);
            } else if (name.equals("Extensions")) {
                extensions = XmlParsers.readArray(parser, "Extension", VideoData.Extension.class);
            } else {
                XmlParsers.skipElement(parser);
            }
        }
        return new VASTInLine(creatives, extensions);
    }

    /**
     * HH:MM:SS, with or without fractions, as whole seconds; -1 when absent.
     */
    static int parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        String[] parts = time.split(":");
        // All three fields are needed, and hours and minutes must be whole numbers: "00:01:30.500"
        // gives 0*3600 + 1*60 + 30 = 90, with the int cast dropping the fraction.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Float.parseFloat(parts[2]);
    }

    /**
     * A linear creative fills the first five fields, a companion one companionAds; what a creative
     * lacks stays -1 or null.
     */
    public static final class Creative {
        // seconds
        public int duration = -1;
        /**
         * Stays -1 when the Linear has no skipoffset attribute, and NativeVideoView then treats
         * the video as not skippable.
         */
        public int skipOffset = -1;
        public VideoData.TrackingEvent[] trackingEvents;
        public VideoClicks videoClicks;
        public VideoData.MediaFile[] mediaFiles;
        public VideoData.CompanionAd[] companionAds;

        /**
         * A creative that holds both Linear and CompanionAds fills both groups of fields.
         */
        public static Creative parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            Creative creative = new Creative();
            for (String name; (name = VideoData.nextChild(parser)) != null; ) {
                if (name.equals("Linear")) {
                    creative.readLinear(parser);
                } else if (name.equals("CompanionAds")) {
                    creative.companionAds = XmlParsers.readArray(parser, "Companion", VideoData.CompanionAd.class);
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
            return creative;
        }

        private void readLinear(XmlPullParser parser) throws XmlPullParserException, IOException {
            // The attribute is read first, while the parser still sits on the Linear start tag,
            // because nextChild moves it away from there.
            skipOffset = parseTime(XmlParsers.readAttribute(parser, "skipoffset"));
            for (String name; (name = VideoData.nextChild(parser)) != null; ) {
                if (name.equals("Duration")) {
                    duration = parseTime(XmlParsers.readStringTag(parser, name));
                } else if (name.equals("TrackingEvents")) {
                    trackingEvents = XmlParsers.readArray(parser, "Tracking", VideoData.TrackingEvent.class);
                } else if (name.equals("VideoClicks")) {
                    videoClicks = VideoClicks.parse(parser);
                } else if (name.equals("MediaFiles")) {
                    mediaFiles = XmlParsers.readArray(parser, "MediaFile", VideoData.MediaFile.class);
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
        }
    }

    /**
     * clickThrough is the page to open on a tap, and clickTracking holds every URL to notify when
     * that happens.
     */
    public static final class VideoClicks {
        public final String clickThrough;
        public final String[] clickTracking;

        private VideoClicks(String clickThrough, String[] clickTracking) {
            this.clickThrough = clickThrough;
            this.clickTracking = clickTracking;
        }

        static VideoClicks parse(XmlPullParser parser) throws XmlPullParserException, IOException {
            String clickThrough = null;
            List<String> clickTracking = new ArrayList<>();
            for (String name; (name = VideoData.nextChild(parser)) != null; ) {
                // A later ClickThrough overwrites an earlier one.
                if (name.equals("ClickThrough")) {
                    clickThrough = XmlParsers.readStringTag(parser, name);
                } else if (name.equals("ClickTracking")) {
                    String url = XmlParsers.readStringTag(parser, name);
                    // Null results are dropped, so the array never holds null entries; it is
                    // empty, never null, when no ClickTracking is present.
                    if (url != null) {
                        clickTracking.add(url);
                    }
                } else {
                    XmlParsers.skipElement(parser);
                }
            }
            return new VideoClicks(clickThrough, clickTracking.toArray(new String[0]));
        }
    }
}
