// Stand-in for the MusicCoverView library, which can't be had here: a cover image drawn as a
// rectangle, or as a circle inside a track ring, read from app:shape and app:trackColor.
package com.andremion.music.cover;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MusicCoverView extends ImageView {

    static final int SHAPE_RECTANGLE = 0;
    static final int SHAPE_CIRCLE = 1;

    /**
     * Package-private, so the test in this package can read it.
     */
    final int mShape;
    final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();

    public MusicCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MusicCoverView);
        // SHAPE_RECTANGLE when app:shape is absent.
        mShape = a.getInt(R.styleable.MusicCoverView_shape, SHAPE_RECTANGLE);
        mTrackPaint.setColor(a.getColor(R.styleable.MusicCoverView_trackColor, 0));
        a.recycle();
        mTrackPaint.setStyle(Paint.Style.STROKE);
        // An 8 dp stroke in pixels; at density 2 it is 16 px.
        mTrackPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        // Cropping fills the clip circle with no empty corners.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShape == SHAPE_RECTANGLE) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Fits the shorter side. For example, a 200x100 view gives cx 100, cy 50 and radius 50.
        float radius = Math.min(cx, cy);
        float track = mTrackPaint.getStrokeWidth();
        // The path is reused on every draw, so without reset the circles would pile up.
        mClipPath.reset();
        // The image circle is inset by the whole stroke: radius 50 with a 16 px track leaves 34.
        mClipPath.addCircle(cx, cy, radius - track, Path.Direction.CW);
        // save and restore keep the clip on the image only, so the ring drawn after it is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        // The stroke is centred on radius - track/2, for example 42 ± 8, so it spans 34 to 50 and
        // meets both the image edge and the view edge.
        canvas.drawCircle(cx, cy, radius - track / 2, mTrackPaint);
    }
}
