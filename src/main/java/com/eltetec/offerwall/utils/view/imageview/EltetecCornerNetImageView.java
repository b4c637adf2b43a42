/*
 * Draws a Volley network image clipped to a rounded rectangle the size of the view; setRound
 * converts the radius from dp to pixels and redraws.
 */
package com.eltetec.offerwall.utils.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn with rounded corners (radius in dp, 0 for square corners).
 */
public class EltetecCornerNetImageView extends NetworkImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Radius in pixels; zero, the default, or a negative value skips clipping.
     */
    private float radius;

    public EltetecCornerNetImageView(Context context) {
        super(context);
    }

    public EltetecCornerNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EltetecCornerNetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRound(int radiusDp) {
        // 8 dp on a display with density 2.0 gives 16 px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // The path is rebuilt on every draw so it follows the current size.
            path.reset();
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // Clipping before super.onDraw keeps the image inside the rounded shape.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
