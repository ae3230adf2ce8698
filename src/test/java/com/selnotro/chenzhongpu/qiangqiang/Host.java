package com.selnotro.chenzhongpu.qiangqiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.chenzhongpu.qiangqiang.music.PlayerService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Path;
import java.time.Duration;

import radio.RadioSite;

/**
 * The host's part, done by the start and the tests: PlayerService's binder for bindService and
 * media info for ShadowMediaPlayer; and the radio stand-in behind the proxy setting.
 */
class Host {

    static HttpServer start(Path episodes) throws Exception {
        HttpServer site = RadioSite.start(0, episodes);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + site.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                Robolectric.setupService(PlayerService.class).onBind(null));
        // every episode plays for a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return site;
    }

    /** The main screen's rows, a line each. */
    static String rows(MainActivity activity) {
        RecyclerView tracks = activity.findViewById(R.id.tracks);
        String rows = "";
        for (int i = 0; i < tracks.getChildCount(); i++)
            rows += ((TextView) tracks.getChildAt(i).findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) tracks.getChildAt(i).findViewById(android.R.id.text2)).getText() + "\n";
        return rows;
    }

    /** Runs the main looper, for five seconds at most, until a snackbar shows the text. */
    static boolean snack(Activity activity, String text) throws InterruptedException {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int j = 0; j < decor.getChildCount(); j++) {
                TextView view = decor.getChildAt(j).findViewById(android.support.design.R.id.snackbar_text);
                if (view != null && view.getText().toString().equals(text))
                    return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
