/*
 * Shows the title and duration of the episode PlayerService holds, and lets a FAB pause or resume
 * it. onCreate binds to the service, and the text views and FAB icon are filled only once the
 * connection hands back the binder, so the screen starts empty until then. Each FAB tap flips
 * playback and sets the new icon both here and, through the service, on the main screen. onDestroy
 * undoes the binding made in onCreate.
 */
package com.selnotro.chenzhongpu.qiangqiang;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selnotro.chenzhongpu.qiangqiang.music.PlayerService;

/**
 * Shows the episode that PlayerService plays. Its cover, title and FAB carry the transition names
 * of those on the main screen.
 */
public class DetailActivity extends AppCompatActivity {

    private PlayerService mService;
    private FloatingActionButton mFab;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is a LocalBinder, so this returns the running service instance itself,
            // whose fields and methods are then used directly.
            mService = ((PlayerService.LocalBinder) service).getService();
            // mSong is the item the last playSong call chose.
            MusicContent.MusicItem song = mService.mSong;
            ((TextView) findViewById(R.id.title)).setText(song.title);
            ((TextView) findViewById(R.id.duration)).setText(Utils.formatDuration(song.duration));
            // The icon names the next action, so a playing episode shows pause.
            mFab.setImageResource(mService.isPlaying() ? R.drawable.ic_pause_animatable : R.drawable.ic_play_animatable);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mFab = findViewById(R.id.fab);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        bindService(new Intent(this, PlayerService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }

    public void onFabClick(View view) {
        // Both FABs show the action that the next tap will take.
        int icon;
        if (mService.isPlaying()) {
            icon = R.drawable.ic_play_animatable;
            mService.pause();
        } else {
            icon = R.drawable.ic_pause_animatable;
            mService.play();
        }
        mFab.setImageResource(icon);
        // The service sets the main screen's FAB to the same icon, so both stay in step after a
        // tap here.
        mService.setFabIcon(icon);
    }
}
