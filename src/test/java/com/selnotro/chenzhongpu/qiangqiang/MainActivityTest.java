/*
 * Drives MainActivity under Robolectric against a local HTTP server that serves episodes from a
 * temporary tab-separated file. Host binds PlayerService and makes every track last 60 seconds in
 * ShadowMediaPlayer. Each test builds the activity, usually waits for the refresh snackbar, and
 * then checks rows, the title view, the service's player and the FAB icon. Main-looper time moves
 * only when idled, so taps, prepares, completions and drawer slides are each followed by explicit
 * idling. setUp and tearDown start and stop the server around every test.
 */
package com.selnotro.chenzhongpu.qiangqiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One episode per line: id, title, duration, date, audio URL.
     */
    private static final String EPISODES = "1\tE1\t01:05:30\t12-01\thttp://a.example/1\n2\tE2\t42:05\t12-08\thttp://a.example/2\n";
    /**
     * The rows expected from EPISODES: title, date, two spaces, then the duration as
     * minutes:seconds. For example, 01:05:30 is 3930 seconds, shown as 65:30.
     */
    private static final String ROWS = "E1 12-01  65:30\nE2 12-08  42:05\n";

    private Path mEpisodes;
    private HttpServer mSite;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // A fresh file per test, so edits in one test never reach another.
        mEpisodes = Files.createTempFile("episodes", ".tsv");
        Files.write(mEpisodes, EPISODES.getBytes());
        // Also points the HTTP proxy at this server and registers the service binder.
        mSite = Host.start(mEpisodes);
    }

    @After
    public void tearDown() {
        mSite.stop(0);
    }

    /**
     * Returns the controller so a test can drive later lifecycle steps on the same activity.
     */
    private ActivityController<MainActivity> refreshed() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = controller.get();
        assertTrue(Host.snack(mActivity, "刷新播放列表成功"));
        return controller;
    }

    /**
     * Row index equals list position here because both rows fit on screen as children.
     */
    private void tap(int position) {
        ((RecyclerView) mActivity.findViewById(R.id.tracks)).getChildAt(position).performClick();
        // Idling lets the asynchronous prepare finish, so onPrepared has started playback before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the three places that show playback state: the title, the player, and the FAB icon,
     * which shows pause while playing.
     */
    private void assertPlaying(String title, boolean playing) {
        assertEquals(title, ((TextView) mActivity.mTitleView).getText().toString());
        assertEquals(playing, mActivity.mService.isPlaying());
        assertEquals(playing ? R.drawable.ic_pause_animatable : R.drawable.ic_play_animatable, icon(mActivity.mFabView));
    }

    private static int icon(View view) {
        // The id the drawable was inflated from, comparable with R.drawable values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensMainScreenWithNothingChosen() throws Exception {
        refreshed();
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        assertEquals("播客", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        // With nothing tapped yet, the title shows a placeholder and the FAB shows play.
        assertPlaying("无节目播放", false);
        mActivity.mFabView.performClick();
        // With no episode chosen, the FAB only shows a message with the placeholder text.
        assertTrue(Host.snack(mActivity, "无节目播放"));
        mActivity.mTitleView.performClick();
        // The title opens no detail screen until something has played.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void refreshFillsListAndFailuresKeepIt() throws Exception {
        refreshed();
        assertEquals(ROWS, Host.rows(mActivity));
        // no audio; a duration that is no number
        for (String episode : new String[] {"3\tE3\t00:40:00\t12-15\n", "4\tE4\t\t12-22\thttp://a.example/4\n"}) {
            // The bad line is added after the two good ones.
            Files.write(mEpisodes, (EPISODES + episode).getBytes());
            mActivity.beginRefreshing();
            assertTrue(Host.snack(mActivity, "网络连接异常，请稍后重试"));
            // The list is unchanged, so one bad episode makes the whole refresh fail instead of
            // dropping just that row.
            assertEquals(ROWS, Host.rows(mActivity));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void refreshWithoutNetwork() throws Exception {
        // Cleared before the activity exists, so its first refresh already sees no network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mActivity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(Host.snack(mActivity, "请检测网络连接"));
        assertEquals("", Host.rows(mActivity));
    }

    @Test
    public void cacheRestoresListWithoutFetch() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audioitems");
        // An unreadable cache still allows a successful fetch, and that fetch stores the list the
        // next activity reads.
        Files.write(cache.toPath(), new byte[] {1, 2, 3});
        refreshed().pause().stop().destroy();

        // The server now lists only E9, so seeing ROWS below proves the list came from the cache.
        Files.write(mEpisodes, "9\tE9\t00:10:00\t12-31\thttp://a.example/9\n".getBytes());
        mActivity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ROWS, Host.rows(mActivity));
        // An idle refresh layout shows no fetch was started.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE,
                ((BGARefreshLayout) mActivity.findViewById(R.id.rl_modulename_refresh)).getCurrentRefreshStatus());
        // Cached rows still play through the service.
        tap(1);
        assertPlaying("E2", true);
    }

    @Test
    public void tapPlaysAndFabPausesAndResumes() throws Exception {
        refreshed();
        tap(1);
        assertPlaying("E2", true);
        mActivity.mFabView.performClick();
        assertPlaying("E2", false);
        mActivity.mFabView.performClick();
        assertPlaying("E2", true);
    }

    @Test
    public void titleOpensDetail() throws Exception {
        refreshed();
        tap(0);
        mActivity.mTitleView.performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // Built from the intent the title click started, as the system would start it.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Lets the service connection deliver, which fills the title, duration and FAB.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // 01:05:30 is 3930 seconds.
        assertEquals("65:30", ((TextView) detail.findViewById(R.id.duration)).getText().toString());
        for (int id : new int[] {R.id.cover, R.id.title, R.id.fab})
            assertEquals(mActivity.findViewById(id).getTransitionName(), detail.findViewById(id).getTransitionName());
        View fab = detail.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_pause_animatable, icon(fab));
        fab.performClick();
        assertEquals(R.drawable.ic_play_animatable, icon(fab));
        // The detail FAB paused the shared player and also switched the main screen's FAB.
        assertPlaying("E1", false);
    }

    /** Lets the drawer's slide run to its end: Robolectric draws no frames that would run it. */
    private static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms, one second in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Advances the drawer's scroller, which would otherwise only move on a drawn frame.
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItems() throws Exception {
        refreshed();
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        settle(drawer);
        // Picking the settings item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        // The chooser carries the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());

        nav.getMenu().performIdentifierAction(R.id.nav_download, 0);
        assertTrue(Host.snack(mActivity, "本版本不支持下载功能"));

        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        // The first back press closes the open drawer and leaves the activity running.
        mActivity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void continuousPlay() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        SwitchPreference continuous = (SwitchPreference) settings.findPreference("continuous_play");
        assertEquals("连续播放", continuous.getTitle());
        // Checked with nothing saved, which matches the service's own default of true.
        assertTrue(continuous.isChecked());

        refreshed();
        tap(0);
        // each episode plays for a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // E1 ended at 60 seconds, and onCompletion moved on to E2, which is still playing at 61.
        assertPlaying("E2", true);
        // This stores the value in the default preferences that onCompletion reads.
        continuous.setChecked(false);
        tap(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // With the setting off, E1 stops at its end and the FAB goes back to play.
        assertPlaying("E1", false);
    }

    @Test
    public void unplayableEpisodeShowsMessage() throws Exception {
        // setDataSource throws for E2's audio URL, sending playSong into onError.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://a.example/2"), new IOException());
        // no messages while paused
        ActivityController<MainActivity> main = refreshed().pause();
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("EVENT_SNACKBAR").putExtra("snack_msg", "x"));
        // Waits the full five seconds and finds nothing, because the message sent while paused is
        // never shown.
        assertFalse(Host.snack(mActivity, "x"));
        main.resume();
        tap(1);
        assertTrue(Host.snack(mActivity, "节目无法播放"));
        // The title was set to E2 before the failure, and onError put the play icon back.
        assertPlaying("E2", false);
    }
}
