/*
 * Starts one AdFetchTask per zone in ZONES as the activity is created. Each task gets its own
 * listener, which captures the zone from the loop so that every printed line says which request it
 * answers. A loaded model is printed through describe, which branches on its runtime type. A
 * VideoData is also handed to play, which swaps the activity's content for a FullscreenVideoView.
 * Errors are printed with their BelvovikError, and since all tasks start back to back, answers may
 * print in any order.
 */
package com.belvovik.example;

import android.app.Activity;
import android.os.Bundle;

import com.belvovik.mobileads.AdFetchTask;
import com.belvovik.mobileads.AdLoadListener;
import com.belvovik.mobileads.BelvovikError;
import com.belvovik.mobileads.FullscreenVideoView;
import com.belvovik.mobileads.models.AdInfo;
import com.belvovik.mobileads.models.BannerData;
import com.belvovik.mobileads.models.InterstitialData;
import com.belvovik.mobileads.models.NativeAdPrivateData;
import com.belvovik.mobileads.models.VASTInLine;
import com.belvovik.mobileads.models.VideoData;

/**
 * The host app's part: asks for each zone's ad as an app would, prints what came back, and plays
 * the video ad fullscreen.
 */
public class ExampleActivity extends Activity {
    static final String[] ZONES = {"video", "native", "banner", "interstitial", "empty"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every zone gets a fresh task and listener, and the anonymous listener reads the final
        // loop variable when its answer arrives.
        for (final String zone : ZONES) {
            AdFetchTask task = new AdFetchTask(this);
            task.listener = new AdLoadListener() {
                @Override
                public <T extends AdInfo> void onLoaded(T adInfo) {
                    System.out.println(zone + ": " + describe(adInfo));
                    // Only a video answer changes the screen; every other model is only printed.
                    if (adInfo instanceof VideoData) {
                        play((VideoData) adInfo);
                    }
                }

                @Override
                public void onError(BelvovikError error) {
                    System.out.println(zone + ": error " + error);
                }
            };
            task.execute(zone);
        }
    }

    /**
     * setContentView replaces the activity's whole layout with the player, and the player's
     * callbacks are only logged.
     */
    private void play(VideoData video) {
        FullscreenVideoView player = new FullscreenVideoView(this);
        setContentView(player);
        player.setListener(new FullscreenVideoView.FullscreenListener() {
            @Override
            public void onClose() {
                System.out.println("player: onClose");
            }

            @Override
            public void onDone() {
                System.out.println("player: onDone");
            }

            @Override
            public void onResume() {
                System.out.println("player: onResume");
            }
        });
        player.setVastTag(video);
    }

    /**
     * For a video it reads the first ad, that ad's first InLine creative and the creative's first
     * media file, so it needs an InLine ad whose first creative is linear; -1 in duration or
     * skipOffset means the document lacked the value.
     */
    private static String describe(AdInfo adInfo) {
        if (adInfo instanceof VideoData) {
            VASTInLine.Creative linear = ((VideoData) adInfo).ads[0].inLine.creatives[0];
            return "VideoData, " + linear.duration + " s, skippable after " + linear.skipOffset + " s, media "
                    + linear.mediaFiles[0].url + ", click-through " + linear.videoClicks.clickThrough;
        } else if (adInfo instanceof NativeAdPrivateData) {
            return "NativeAdPrivateData " + ((NativeAdPrivateData) adInfo).json;
        } else if (adInfo instanceof BannerData) {
            BannerData banner = (BannerData) adInfo;
            // Bodies are trimmed so that the whitespace around the markup does not spread the
            // printed line.
            return "BannerData, refresh every " + banner.refreshDelay + " s: " + banner.body.trim();
        }
        // Any model that is none of the three types above is cast to InterstitialData.
        return "InterstitialData: " + ((InterstitialData) adInfo).body.trim();
    }
}
