/*
 * Draws three evenly spaced rings and a shaded sweep over them. startScan builds an endless linear
 * animator that runs angle from 0 to 360; each update stores the angle and invalidates, so onDraw
 * repaints the sweep rotated by it. The animator is cancelled when the view leaves its window.
 */
package app.master.boostmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The dashboard's round gauge: rings with a sweep that turns once startScan is called.
 */
public class RadarView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Current sweep rotation in degrees, 0 until startScan's animator writes it; only onDraw reads
     * it.
     */
    private float angle;
    private ValueAnimator animator;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(0x66FFFFFF);
    }

    public void startScan() {
        // One turn every 2000 ms with a linear interpolator gives a steady 180 degrees per second.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Largest radius that fits the shorter side, less 2 px so the 3 px stroke stays inside the
        // view; on a 300 by 200 view the rings get radii 32.7, 65.3 and 98.
        float radius = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, ringPaint);
        }
        // The gradient runs around the centre from transparent to translucent white, so rotating
        // the canvas by angle moves its bright edge; it is rebuilt on every draw with the current
        // centre.
        sweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, 0x88FFFFFF));
        // Save and restore limit the rotation to the sweep, so anything drawn later is not
        // rotated.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
        canvas.restore();
    }
}
