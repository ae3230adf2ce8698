/*
 * Plays one episode at a time from a list handed over by MainActivity, reached in-process through
 * LocalBinder. The caller must pass the activity with setContext and the list with setSongs before
 * playSong, because playSong and setFabIcon write straight into that activity's title view and
 * FAB. Playback is asynchronous: playSong resets the player and prepares the URL, onPrepared
 * starts it, onCompletion may move to the next position, and any failure goes to onError. onError
 * sets the play icon and broadcasts a message locally. DetailActivity reads mSong and calls play,
 * pause and setFabIcon on the same instance.
 */
package com.selnotro.chenzhongpu.qiangqiang.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.selnotro.chenzhongpu.qiangqiang.MainActivity;
import com.selnotro.chenzhongpu.qiangqiang.MusicContent;
import com.selnotro.chenzhongpu.qiangqiang.R;

import java.util.ArrayList;

/**
 * Plays the episodes of MainActivity's list; the activity shows the one playing and the state.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * getService returns this same object, so every binder client shares one player and one
     * current song.
     */
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mPlayer;
    private ArrayList<MusicContent.MusicItem> mSongs;
    private int mSongPos;
    /**
     * Stays null until the first playSong call.
     */
    public MusicContent.MusicItem mSong;
    public MainActivity mContext;

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mPlayer.release();
        super.onDestroy();
    }

    public void setContext(MainActivity context) {
        mContext = context;
    }

    public void setSongs(ArrayList<MusicContent.MusicItem> songs) {
        mSongs = songs;
    }

    /**
     * The title and pause icon are set before preparing, so if the episode fails, the title still
     * names it and only the icon goes back to play.
     */
    public void playSong(int position) {
        mSongPos = position;
        mSong = mSongs.get(position);
        ((TextView) mContext.mTitleView).setText(mSong.title);
        setFabIcon(R.drawable.ic_pause_animatable);
        // setDataSource is only valid on an idle player, and reset brings a playing or prepared
        // player back to idle.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mSong.url);
            // started in onPrepared
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure at this point takes the same path as an error reported later by the
            // player.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void play() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void setFabIcon(int resId) {
        ((FloatingActionButton) mContext.mFabView).setImageResource(resId);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Defaults to true when the setting was never saved.
        boolean continuous = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("continuous_play", true);
        // With two songs, finishing position 0 plays position 1. Finishing position 1 fails 2 < 2
        // and only shows the play icon.
        if (continuous && mSongPos + 1 < mSongs.size())
            playSong(mSongPos + 1);
        else
            setFabIcon(R.drawable.ic_play_animatable);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setFabIcon(R.drawable.ic_play_animatable);
        Intent intent = new Intent("EVENT_SNACKBAR");
        intent.putExtra("snack_msg", "节目无法播放");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // handled, so onCompletion is not called
        return true;
    }
}
