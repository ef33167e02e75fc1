/*
 * Header layout whose text and progress bar are drawn directly on the canvas after its children.
 * It shows a large number with a unit, a caption, a small status line and a progress bar along the
 * bottom edge. progress, capped at maxProgress, works as a collapse offset: as it grows, the
 * number shrinks and the texts slide left and up at fixed rates per 62 units. setProgressText sets
 * how full the bar is and picks the caption; a fraction of exactly 1.0 switches to a full bar that
 * setProgressAlpha can fade. Every setter only stores values and asks for a redraw.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import master.app.libcleaner.utils.UiUtils;

import msddb.tb14ze.oror.bedd.aedf.R;

public class MainTopLayout extends RelativeLayout {

    private Paint bigTextPaint, bgPaint, progressPaint,  unitPaint, subTextPaint, smallTextPaint;
    private Context context;
    private Rect numberBounds, unitBounds, subBounds, smallBounds;
    private String numberText;
    /**
     * Share of the bar's width that is filled, from 0 to 1. Exactly 1.0 switches draw to its
     * finished branch.
     */
    private float progressFraction;
    /**
     * progress is the collapse offset that draw clamps to maxProgress. alpha is applied only in
     * the finished branch.
     */
    private int  numberWidth, screenWidth, progress, maxProgress, alpha;
    private String layoutName;


    private String unitText, subText, smallText;

    public MainTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressFraction = 0.0f;
        numberText = "0.0";
        alpha = 255;
        layoutName = "CustomLayout";

        unitText = "KB";
        subText = " ";
        smallText = "";
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // big number text
        bigTextPaint = new Paint();
        // This starting size is replaced in every draw call by a size based on dipToPx(72) minus
        // the collapse offset.
        bigTextPaint.setTextSize(UiUtils.spToPx(72));

        bigTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "number.ttf"));
        bigTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        bigTextPaint.setTextAlign(Paint.Align.LEFT);
        bigTextPaint.setAntiAlias(true);

        unitPaint = new Paint();
        unitPaint.setColor(getResources().getColor(R.color.colorWhite));
        unitPaint.setTextSize(UiUtils.spToPx(18));
        unitPaint.setAntiAlias(true);

        subTextPaint = new Paint();
        subTextPaint.setTextSize(UiUtils.spToPx(16));
        subTextPaint.setColor(getResources().getColor(R.color.colorWhite));
        subTextPaint.setAntiAlias(true);

        smallTextPaint = new Paint();
        smallTextPaint.setTextSize(UiUtils.spToPx(10));
        smallTextPaint.setColor(getResources().getColor(R.color.colorExpandableItemTrashTextColor));

        //progress bar background
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.colorProgressOld));
        //progress bar
        progressPaint = new Paint();

        numberBounds = new Rect();
        unitBounds = new Rect();
        subBounds = new Rect();
        smallBounds = new Rect();
        bigTextPaint.getTextBounds("1450", 0,  "1450".length(), numberBounds);
        numberWidth = numberBounds.width();

        // Texts are centred against the screen width rather than the view's width.
        screenWidth = UiUtils.getScreenWidthPixels();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the text and bar are painted on top of them.
        super.draw(canvas);
        // The clamp writes back to the field, so it also holds for later frames. The text size set
        // below loses 38px for every 62 of progress, using integer division. For example, progress
        // 31 gives 31*38/62 = 19px smaller than 72dp.
        if ( progress > maxProgress )
                 progress = maxProgress ;
        // number text
        bigTextPaint.setTextSize(UiUtils.dipToPx(72) -  progress * 38/62);
        Paint.FontMetrics numberMetrics = bigTextPaint.getFontMetrics();
        bigTextPaint.getTextBounds(numberText, 0,  numberText.length(), numberBounds);

        // The unit width is measured only while the number is at full size, which is progress 0 or
        // 1 because 1*38/62 is 0. During collapse, the unit width from the last full-size frame is
        // reused.
        if ( bigTextPaint.getTextSize() == UiUtils.dipToPx(72)){
        bigTextPaint.getTextBounds(numberText, 0,  numberText.length(), numberBounds);
        unitPaint.getTextBounds(unitText, 0,  unitText.length(), unitBounds);
        }
        //draw text
        float beginStartX = (screenWidth - numberBounds.width() - unitBounds.width() - UiUtils.dipToPx(12))/2;
        // The number, a 12dp gap and the unit are centred as one group. For example, on 1080px
        // with a 300px number, 60px unit and 36px gap, the start is (1080-300-60-36)/2 = 342. At
        // progress 62 the number moves 120px left and 10px down, and subtracting the negative
        // ascent puts its top at y=0.
        canvas.drawText(numberText, beginStartX - progress * 120/62, UiUtils.dipToPx(0) - numberMetrics.ascent + progress * 10/62, bigTextPaint);
        // unit Text
        Paint.FontMetrics unitMetrics = unitPaint.getFontMetrics();
        // The unit starts 12dp after the number's right edge and shifts 125px left and 21px up per
        // 62 progress. Its top is aligned to 45dp.
        canvas.drawText(unitText, beginStartX +  numberBounds.width() + UiUtils.dipToPx(12) - progress * 125/62, UiUtils.dipToPx(45) - unitMetrics.top - progress * 21/62, unitPaint);

        // sub text : found
        Paint.FontMetrics subMetrics = subTextPaint.getFontMetrics();
        // The caption grows 2px per 62 progress from 16dp, and it is re-centred on screen from its
        // new width before the collapse shift is applied.
        subTextPaint.setTextSize(UiUtils.dipToPx(16) + progress*2/62) ;
        subTextPaint.getTextBounds(subText, 0,  subText.length(), subBounds);
        float subStartX = (screenWidth - subBounds.width() )/2;
        canvas.drawText(subText, subStartX - progress * 22/62, UiUtils.dipToPx(81) - subMetrics.top - progress * 57/62 , subTextPaint);

        //small Text
        Paint.FontMetrics smallMetrics = smallTextPaint.getFontMetrics();
        // The small text is measured once here and then drawn centred at 132dp in either branch
        // below.
        smallTextPaint.getTextBounds(smallText, 0,  smallText.length(), smallBounds);

        // The comparison is exact, so any fraction other than exactly 1.0 draws a partial bar with
        // unchanged alpha.
        if ( progressFraction != 1.0 )
        {   //progress bar
            // The track runs the full width and is 16dp tall, from 17dp to 1dp above the bottom
            // edge.
            canvas.drawRect(0.0f, getHeight()- UiUtils.dipToPx(17), getWidth(), getHeight()- UiUtils.dipToPx(1), bgPaint);
            //progress
            LinearGradient linearGradient=  new LinearGradient(0,getHeight()- UiUtils.dipToPx(17), getWidth()*progressFraction,getHeight()- UiUtils.dipToPx(1), getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.color_scan_progress_end_color),Shader.TileMode.MIRROR);
            // The gradient spans only the filled width, so the full white-to-end-colour sweep fits
            // inside the filled part. For example, at 0.5 on a 1000px view it runs from 0 to 500.
            progressPaint.setShader(linearGradient);
            canvas.drawRect(0.0f, getHeight()- UiUtils.dipToPx(17), getWidth()*progressFraction, getHeight()- UiUtils.dipToPx(1), progressPaint);
            //small Text
            canvas.drawText(smallText, (screenWidth - smallBounds.width() )/2, UiUtils.dipToPx(132) - smallMetrics.top , smallTextPaint);


        }else
        {      //progress bar
            // Alpha is set on the paints themselves, so it stays in effect on later frames until
            // changed again.
            bgPaint.setAlpha(alpha);
            progressPaint.setAlpha(alpha);
            smallTextPaint.setAlpha(alpha);
            canvas.drawRect(0.0f, getHeight()- UiUtils.dipToPx(17), getWidth(), getHeight()- UiUtils.dipToPx(1), bgPaint);
            LinearGradient linearGradient=  new LinearGradient(0,getHeight()- UiUtils.dipToPx(17), getWidth()*progressFraction,getHeight()- UiUtils.dipToPx(1), getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.color_scan_progress_end_color),Shader.TileMode.MIRROR);
            progressPaint.setShader(linearGradient);
            // In the finished branch the bar is drawn across the whole width. Here the gradient
            // also ends at the full width, because the fraction is 1.0.
            canvas.drawRect(0.0f, getHeight()- UiUtils.dipToPx(17), getWidth(), getHeight()- UiUtils.dipToPx(1), progressPaint);
            canvas.drawText(smallText, (screenWidth - smallBounds.width() )/2, UiUtils.dipToPx(132) - smallMetrics.top , smallTextPaint);
        }

    }

    /**
     * Values are stored as given; the clamp to maxProgress happens in draw.
     */
    public void setProgress( int progressInt , int maxProgressInt )
    {   progress = progressInt;
        maxProgress = maxProgressInt;
        invalidate();
    }

    public void setValueText(String text, String unit)
    {
        String str = "";
        str += text ;
        unitText = "";
        unitText += unit;
        // A text of "0.0" is ignored and the previous number is kept, while the unit is always
        // replaced. For example, setValueText("0.0", "MB") changes only the unit.
        if (!str.equals("0.0")) {
            numberText = str;
        }
        invalidate();
        requestLayout();
    }
    public void setProgressText(float fraction, String txt, String base )
    {   progressFraction = fraction;
        // A null txt keeps the previous small text.
        if (txt !=null){
            smallText = txt;}

        // At exactly 1.0 the caption becomes the trash_found string and base is ignored; any other
        // fraction shows base.
        if ( fraction == 1.0 )
            {  subText = getResources().getString(R.string.trash_found);
            }
        else
           {   subText = base;
            }
        invalidate();
        requestLayout();
    }

    public void setProgressAlpha(int alpha)
    {
        // Has a visible effect only while the progress fraction is exactly 1.0.
        this.alpha = alpha;
        invalidate();
    }


}
