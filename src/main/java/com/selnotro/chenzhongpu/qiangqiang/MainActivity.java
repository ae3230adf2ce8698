/*
 * Shows a list of audio programs, plays them through a bound PlayerService, and keeps the list in
 * a cache file between runs. onStart reads the cached list from the "audioitems" file in the cache
 * directory. When that file is absent or unreadable, it starts a pull-to-refresh instead, and on
 * the first start it also binds the service. onStop writes the current list back to the same file.
 * A refresh fetches the list off the main thread with Utils.fetchAudioList; on success it replaces
 * mMusicItems, hands the list to the service and installs a new adapter. The list, the adapter and
 * the service reference are shared by these paths, and every path that replaces the list also
 * rebuilds the adapter.
 */
package com.selnotro.chenzhongpu.qiangqiang;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.selnotro.chenzhongpu.qiangqiang.music.PlayerService;
import com.selnotro.chenzhongpu.qiangqiang.view.RecyclerViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * The current playlist. It is replaced as a whole rather than edited in place, and the same
     * reference goes to both the adapter and the service.
     */
    private ArrayList<MusicContent.MusicItem> mMusicItems;
    /**
     * Public views used by the click handlers. mTitleView is cast to TextView, and its text
     * decides whether anything has been loaded to play.
     */
    public View mCoverView;
    public View mTitleView;
    public View mFabView;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;

    /**
     * Stays null until onServiceConnected runs, because binding is asynchronous.
     */
    public PlayerService mService;
    private BroadcastReceiver mMessageReceiver = null;
    private Intent mMusicIntent;
    /**
     * Set only by the connection callbacks. onDestroy unbinds only while this is true.
     */
    private boolean mBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder)service;
            mService = binder.getService();
            mService.setContext(MainActivity.this);
            // The list is handed over here because onStart may have loaded it before the binding
            // finished, when mService was still null.
            mService.setSongs(mMusicItems);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mCoverView = findViewById(R.id.cover);
        mTitleView = findViewById(R.id.title);
        mFabView  = findViewById(R.id.fab);
        mRecyclerView = findViewById(R.id.tracks);
        assert mRecyclerView != null;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMusicItems = new ArrayList<>();
        // The adapter starts on the empty list. onStart or a refresh later replaces both the list
        // and the adapter.
        mAdapter = new RecyclerViewAdapter(mMusicItems, this);
        mRecyclerView.setAdapter(mAdapter);

        // This must run before onStart, because onStart may call beginRefreshing, which uses
        // mRefreshLayout.
        initRefreshLayout();

        // Shows the "snack_msg" extra of each local "EVENT_SNACKBAR" broadcast, registered in
        // onResume and unregistered in onPause.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Snackbar.make(mCoverView.getRootView(), intent.getStringExtra("snack_msg"), Snackbar.LENGTH_SHORT).show();
            }
        };

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch handles one item, and the drawer is closed afterwards whichever item was
        // chosen.
        if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_feedback) {
            // A mailto SENDTO intent with a preset subject, shown through a chooser so the user
            // picks the mail app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","feedback@app.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "反馈-锵锵三人行");
            startActivity(Intent.createChooser(emailIntent, "意见反馈"));
        } else if (id == R.id.nav_download) {
            Snackbar.make(mTitleView.getRootView(),
                    "本版本不支持下载功能", Snackbar.LENGTH_SHORT).show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Toggles playback and sets the button to the icon of the opposite action: while playing, it
     * shows the play icon and pauses. When the title still shows the no-program text, it only
     * shows a snackbar.
     */
    public void onFabClick(View view) {
        TextView tv = (TextView) mTitleView;
        if (!tv.getText().equals("无节目播放")) {
            if (mService.isPlaying()) {
                ((FloatingActionButton) mFabView).setImageResource(R.drawable.ic_play_animatable);
                mService.pause();
            } else {
                ((FloatingActionButton) mFabView).setImageResource(R.drawable.ic_pause_animatable);
                mService.play();
            }
        } else
            Snackbar.make(view.getRootView(), "无节目播放", Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Opens DetailActivity with a shared-element transition. The cover, title and button are
     * paired with their own transition names so the matching views in the new screen animate from
     * them.
     */
    public void onTitleClick(View view) {
        TextView tv = (TextView) mTitleView;
        if (!tv.getText().equals("无节目播放")) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    new Pair<View, String>(mCoverView, ViewCompat.getTransitionName(mCoverView)),
                    new Pair<View, String>(mTitleView, ViewCompat.getTransitionName(mTitleView)),
                    new Pair<View, String>(mFabView, ViewCompat.getTransitionName(mFabView)));

            Intent intent = new Intent(this, DetailActivity.class);
            ActivityCompat.startActivity(this, intent, options.toBundle());
        } else
            Snackbar.make(view.getRootView(), "无节目播放", Snackbar.LENGTH_SHORT).show();
    }

    private void initRefreshLayout() {
        // 为BGARefreshLayout 设置代理
        mRefreshLayout = findViewById(R.id.rl_modulename_refresh);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, false);
        refreshViewHolder.setOriginalImage(R.drawable.fresh_icon);
        // 设置背景颜色
        refreshViewHolder.setUltimateColor(R.color.colorRefreshBG);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    /**
     * Called by the refresh layout when a refresh starts. With no connected network, it ends the
     * refresh at once. Otherwise the fetch runs in doInBackground, and onPostExecute applies the
     * result on the main thread.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {

        if (Utils.isNetworkAvailable(this)) {
            new AsyncTask<Void, Void, ArrayList<MusicContent.MusicItem>>() {

                @Override
                protected ArrayList<MusicContent.MusicItem> doInBackground(Void... params) {

                    return Utils.fetchAudioList();
                }

                @Override
                protected void onPostExecute(ArrayList<MusicContent.MusicItem> musicItems) {
                    // A null or empty result, which is how fetchAudioList reports any failure,
                    // keeps the old list and only shows an error.
                    if ((musicItems != null) && (musicItems.size() != 0)) {
                        mMusicItems = musicItems;
                        mService.setSongs(mMusicItems);
                        // A new adapter is built on the fetched list so the displayed rows match
                        // mMusicItems.
                        mAdapter = new RecyclerViewAdapter(musicItems, MainActivity.this);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        Snackbar.make(refreshLayout.getRootView(), "刷新播放列表成功", Snackbar.LENGTH_SHORT).show();
                    } else
                        Snackbar.make(refreshLayout.getRootView(), "网络连接异常，请稍后重试", Snackbar.LENGTH_SHORT).show();
                    // The refresh is ended on both branches so the refresh indicator always stops.
                    mRefreshLayout.endRefreshing();
                }
            }.execute();
        } else {
                Snackbar.make(refreshLayout.getRootView(), "请检测网络连接", Snackbar.LENGTH_SHORT).show();
            mRefreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return true;
    }

    /**
     * Starts the refresh animation, which calls back onBGARefreshLayoutBeginRefreshing through the
     * delegate set in initRefreshLayout.
     */
    public void beginRefreshing() {
        mRefreshLayout.beginRefreshing();
    }

    @Override
    protected void onStart() {
        super.onStart();
        File cache_dir = getCacheDir();
        // The same path that onStop writes to.
        File suspend_f = new File(cache_dir.getAbsoluteFile() + File.separator + "audioitems");

        if (suspend_f.exists()) {

            ArrayList<MusicContent.MusicItem> musicItems = new ArrayList<>();

            try(FileInputStream fis = new FileInputStream(suspend_f);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
                // The file format is an int count followed by that many serialized MusicItem
                // objects, as written by onStop.
                int listCount = ois.readInt();
                for (int i = 0; i < listCount; i++)
                    musicItems.add((MusicContent.MusicItem) ois.readObject());

                // The list is replaced only after the whole file has been read, so a failed read
                // leaves the current list in place.
                mMusicItems = musicItems;
                // This is null on the first start because the binding is still pending.
                // onServiceConnected passes the list over later.
                if (mService != null) {
                    mService.setSongs(mMusicItems);
                }
                mAdapter = new RecyclerViewAdapter(musicItems, this);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // cached list unreadable, fetch it again
                beginRefreshing();
            }
        } else
            beginRefreshing();

        // onStart runs again after every onStop, so this check binds the service only once per
        // activity instance.
        if (mMusicIntent == null) {
            mMusicIntent = new Intent(this, PlayerService.class);
            bindService(mMusicIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {

        // Only a non-empty list is written. An empty list leaves any earlier cache file untouched.
        if ((mMusicItems != null) && (mMusicItems.size() > 0)){

            File cache_dir = getCacheDir();
            File suspend_f = new File(cache_dir.getAbsoluteFile() + File.separator + "audioitems");

            boolean success = true;
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(suspend_f);
                oos = new ObjectOutputStream(fos);
                oos.writeInt(mMusicItems.size());
                for (MusicContent.MusicItem musicItem : mMusicItems)
                    oos.writeObject(musicItem);
            } catch (Exception e) {
                // The error is only recorded here, so the finally block can still close the
                // streams before it removes the file.
                success = false;
            } finally {
                try {
                    // The object stream is closed first so its buffered data reaches the file
                    // stream. A failed write then deletes the file so that no partly written list
                    // is kept.
                    if (oos != null)
                        oos.close();
                    if (fos != null)
                        fos.close();
                    if (!success)
                        suspend_f.delete();
                } catch (Exception e) {
                    Log.d("error", "ignore");
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is in the foreground, so broadcast
        // snackbars show only when it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("EVENT_SNACKBAR"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound=false;
        }
        super.onDestroy();
    }
}
