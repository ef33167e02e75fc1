/*
 * Custom view that draws a white, 2dp-wide circle outline centred across the screen width, 202dp
 * from the view's top. Its radius is read from the inner AnimValue holder on every draw.
 * setAnimParams sets up a given ValueAnimator to run once over 2.5 seconds with an
 * ElasticInterpolator, then starts it.
 */
package app.master.boostmaster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import master.app.libcleaner.utils.UiUtils;

public class CircleScaleAnim extends View {
    private float radius = 100.0f;
    private Paint paint;
    private AnimValue animValue = new AnimValue();
    private Context context;

    public CircleScaleAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(UiUtils.dipToPx(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre x comes from the screen width, not the view's width, so the circle is centred
        // on screen only when the view spans the screen from its left edge.
        canvas.drawCircle(UiUtils.getScreenWidthPixels() / 2, UiUtils.dipToPx(202),
                 animValue.getValue(), paint);

    }

    private void setAnimParams(ValueAnimator animator) {
        // A repeat count of 0 plays the animation once, so the RESTART repeat mode has no visible
        // effect.
        animator.setDuration(2500);
        animator.setInterpolator(new ElasticInterpolator(0.2, 20.0));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(0);
        animator.start();
    }
    class AnimValue {
        private int value;
        public int getValue(){
            return value;
        }
    }
}
