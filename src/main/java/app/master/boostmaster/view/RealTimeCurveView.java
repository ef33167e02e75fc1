/*
 * Keeps a rolling window of temperature readings and draws them as a polyline. startDrawing posts
 * the sampler once; the sampler then reposts itself, so it always runs on the UI thread and temps
 * is only touched there. The chain continues until onDetachedFromWindow removes it. onDraw maps
 * each stored reading to one point, spaced evenly from left to right.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.master.boostmaster.util.TempInfo;

import java.util.LinkedList;

import master.app.libcleaner.utils.UiUtils;

/**
 * Live CPU temperature curve. Once startDrawing is called it takes a reading every
 * SAMPLE_INTERVAL ms, reports it to the listener and redraws the last MAX_POINTS readings, newest
 * at the right edge, scaled between MIN_TEMP and MAX_TEMP degrees Celsius.
 */
public class RealTimeCurveView extends View {

    public interface CpuStatusListener {
        void onTempChanged(double temp);
    }

    private static final long SAMPLE_INTERVAL = 1000;
    private static final int MAX_POINTS = 30;
    private static final float MIN_TEMP = 30;
    private static final float MAX_TEMP = 52;

    private final LinkedList<Float> temps = new LinkedList<>();
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private CpuStatusListener listener;
    /**
     * Makes startDrawing post the sampler only once; each extra post would start another
     * self-reposting chain.
     */
    private boolean drawing;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            float temp = TempInfo.getInstance().getCurrentTemp();
            temps.add(temp);
            // Capping at MAX_POINTS keeps exactly the points that fit the width, since onDraw
            // spaces them width/(MAX_POINTS-1) apart.
            if (temps.size() > MAX_POINTS) {
                temps.removeFirst();
            }
            if (listener != null) {
                listener.onTempChanged(temp);
            }
            invalidate();
            // Rescheduling itself keeps sampling going; removeCallbacks in onDetachedFromWindow is
            // what stops it.
            postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    public RealTimeCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(UiUtils.dipToPx(2));
    }

    public void setCpuStatusChangeListener(CpuStatusListener listener) {
        this.listener = listener;
    }

    public void startDrawing() {
        if (!drawing) {
            drawing = true;
            post(sampler);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(sampler);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A line needs two points, so nothing is drawn until the second reading arrives.
        if (temps.size() < 2) {
            return;
        }
        float step = (float) getWidth() / (MAX_POINTS - 1);
        // Start far enough left that the newest point lands on the right edge: with 10 readings on
        // a 290 px view, step is 10 and x starts at 200, ending at 290.
        float x = getWidth() - step * (temps.size() - 1);
        path.reset();
        for (int i = 0; i < temps.size(); i++) {
            // Linear map with MAX_TEMP at y 0 and MIN_TEMP at the bottom: on a 220 px view 41
            // degrees gives 220*11/22 = 110; readings outside the range fall above or below the
            // view.
            float y = getHeight() * (MAX_TEMP - temps.get(i)) / (MAX_TEMP - MIN_TEMP);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            x += step;
        }
        canvas.drawPath(path, paint);
    }
}
