/*
 * Checks that MusicCoverView reads its shape and track colour from the app's layouts. It inflates
 * each layout and compares the package-private fields the constructor fills.
 */
package com.andremion.music.cover;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.View;

import com.selnotro.chenzhongpu.qiangqiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicCoverViewTest {

    private static MusicCoverView cover(int layout) {
        // Inflates with AppTheme on the application context, then picks out the view whose id is
        // cover.
        return View.inflate(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), layout, null)
                .findViewById(R.id.cover);
    }

    @Test
    public void readsShapeAndTrackColor() {
        assertEquals(MusicCoverView.SHAPE_RECTANGLE, cover(R.layout.activity_main).mShape);
        MusicCoverView detail = cover(R.layout.activity_detail);
        assertEquals(MusicCoverView.SHAPE_CIRCLE, detail.mShape);
        assertEquals(0xFFFF9800, detail.mTrackPaint.getColor());
    }
}
