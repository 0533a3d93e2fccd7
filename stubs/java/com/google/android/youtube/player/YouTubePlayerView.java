// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API).
// initialize() checks the service as YouTubeApiServiceUtil does; on success it hands the listener
// a player that records what is cued (no video is played), on failure it reports the result.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private RecordingPlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubeInitializationResult result =
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        if (result != YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationFailure(this, result);
            return;
        }
        player = new RecordingPlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    /** The player last handed out by initialize, or null. */
    public RecordingPlayer getPlayer() {
        return player;
    }

    /** Records the calls made on it; after release() it refuses further calls, as the real one. */
    public static final class RecordingPlayer implements YouTubePlayer {
        public String cuedVideoId;
        public PlayerStyle playerStyle;
        public boolean released;

        public void release() {
            released = true;
        }

        public void cueVideo(String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            cuedVideoId = videoId;
        }

        public void setPlayerStyle(PlayerStyle style) {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            playerStyle = style;
        }
    }
}
