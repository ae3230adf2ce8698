package com.andremion.music.cover;

public final class R {

    public static final class styleable {
        public static final int[] MusicCoverView = { 0x7f0100e7, 0x7f0100e8 };
        public static final int MusicCoverView_shape = 0;
        public static final int MusicCoverView_trackColor = 1;
    }

    public static final class string {
        public static final int app_name = 0x7f080021;
    }

    public static final class id {
        public static final int circle = 0x7f0e003b;
        public static final int rectangle = 0x7f0e003c;
    }

    public static final class attr {
        public static final int shape = 0x7f0100e7;
        public static final int trackColor = 0x7f0100e8;
    }

}
