package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer, whose native player is not available here. It decodes
 * nothing: prepareAsync reports "prepared" on the main thread, and start, pause and stop set the
 * playing state, so that the app's code around the player runs.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPrepared;
    private OnErrorListener mOnError;
    private String mPath;
    private boolean mPlaying;
    private boolean mReleased;

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setDataSource(String path) {
        mPath = path;
    }

    @Override
    public void prepareAsync() {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (mPath == null || mPath.isEmpty()) {
                    if (mOnError != null) {
                        mOnError.onError(IjkMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                } else if (mOnPrepared != null) {
                    mOnPrepared.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        mPlaying = true;
    }

    @Override
    public void pause() {
        mPlaying = false;
    }

    @Override
    public void stop() {
        mPlaying = false;
    }

    @Override
    public void release() {
        mPlaying = false;
        mReleased = true;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }
}
