package com.norrenia.yscms.app.act;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.norrenia.videoijkplayer.VideoPlayView;

/**
 * A screen with one video player: the subclass places it in its portrait container or, in
 * landscape, in its full-screen container.
 */
public abstract class AbsVideoActivity extends Activity {

    protected VideoPlayView videoPlayer;

    public abstract void addVideoPlayerToContainer(VideoPlayView videoPlayer);

    public abstract void addVideoPlayerToFullScreenContainer(VideoPlayView videoPlayer);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPlayer = new VideoPlayView(this);
    }

    /** Runs after the subclass's onCreate has set its layout. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        placePlayer(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        placePlayer(newConfig);
    }

    private void placePlayer(Configuration config) {
        if (videoPlayer.getParent() != null) {
            ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
        }
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addVideoPlayerToFullScreenContainer(videoPlayer);
        } else {
            addVideoPlayerToContainer(videoPlayer);
        }
    }

    @Override
    protected void onDestroy() {
        videoPlayer.onDestroy();
        super.onDestroy();
    }
}
