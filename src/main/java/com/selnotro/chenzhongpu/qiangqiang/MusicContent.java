/*
 * Holds the episode record the list, the player and the cache share.
 */
package com.selnotro.chenzhongpu.qiangqiang;

import java.io.Serializable;

/**
 * The episodes; Serializable for MainActivity's cache file.
 */
public class MusicContent {

    /**
     * Its fields are final and set once, so an item never changes after it is built.
     */
    public static class MusicItem implements Serializable {
        public final String title;
        /**
         * Shown before the duration in each row. The tests fill it with a date such as 12-01.
         */
        public final String time;
        // in seconds
        public final long duration;
        public final String url;
        public final String id;

        public MusicItem(String title, String time, long duration, String url, String id) {
            this.title = title;
            this.time = time;
            this.duration = duration;
            this.url = url;
            this.id = id;
        }
    }
}
