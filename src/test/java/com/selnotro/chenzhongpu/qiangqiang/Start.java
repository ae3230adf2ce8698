/*
 * Prints the main screen after a refresh against the episodes file: the toolbar title, one line
 * per row, and the player title, which still shows the placeholder because nothing is tapped.
 */
package com.selnotro.chenzhongpu.qiangqiang;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/** The start (see README): prints the main screen, shown against stubs/radio/episodes.tsv. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory.
        Host.start(Paths.get("stubs/radio/episodes.tsv"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The result is ignored, so after at most five seconds the screen is printed whatever it
        // shows.
        Host.snack(activity, "刷新播放列表成功");
        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.print(Host.rows(activity));
        System.out.println("title: " + ((TextView) activity.mTitleView).getText());
    }
}
