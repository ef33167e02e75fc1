/*
 * View that fills a large white circle with a soft coloured glow. The circle's centre lies 100dp
 * below the bottom of the screen, so only its top arc shows.
 */
package app.master.boostmaster.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import master.app.libcleaner.utils.UiUtils;

import msddb.tb14ze.oror.bedd.aedf.R;

public class MainPageBottomCircle extends View {
    private Paint paint;

    public MainPageBottomCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @SuppressLint("NewApi")
	private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorWhite));
        //for shadow
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // Shadow layers on shapes render only in software, which the layer type set above
        // provides. The 15dp blur has no offset, so the glow spreads evenly around the edge.
        paint.setShadowLayer(UiUtils.dipToPx(15),  0.0f, 0.0f, getResources().getColor(R.color.color_optimize_state_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top of the circle sits at 0.55 of the screen height. For example, with a 2000px-high
        // screen and 100dp equal to 300px, the centre is at y=2300 and the radius is 900+300=1200,
        // so the top edge is at 1100.
        canvas.drawCircle(UiUtils.getScreenWidthPixels() / 2,
                           UiUtils.getScreenHeightPixels() + UiUtils.dipToPx(100),
                (float) (UiUtils.getScreenHeightPixels()*0.45 + UiUtils.dipToPx(100)), paint);
    }
}
