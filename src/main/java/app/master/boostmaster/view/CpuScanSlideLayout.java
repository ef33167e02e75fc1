/*
 * Compound layout that inflates cpu_guard_slide_layout into itself and shows the current CPU
 * temperature from TempInfo. The number and the unit come separately from TempUtils and go to
 * separate text views. Every constructor goes through init, so the child views are bound before
 * anything else touches them. updateTemp can be called again at any time to refresh the reading.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.util.TempInfo;

import master.app.libcleaner.utils.TempUtils;

import msddb.tb14ze.oror.bedd.aedf.R;

public class CpuScanSlideLayout extends RelativeLayout{
    Context context;
    TextView tempText;
    TextView unitText;
    TextView desText;
    Button coolDownButton;


    public CpuScanSlideLayout(Context context) {
        super(context);
        init(context);
    }

    public CpuScanSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CpuScanSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly, and bindViews then
     * finds them among its own children.
     */
    void init(Context context){
        this.context = context;
        inflate(this.context, R.layout.cpu_guard_slide_layout, this);
        bindViews();
    }

    private void bindViews() {
        tempText = (TextView) findViewById(R.id.cpu_temp_text);
        unitText = (TextView) findViewById(R.id.cpu_temp_unit);
        desText = (TextView) findViewById(R.id.cpu_temp_des);
        coolDownButton = (Button) findViewById(R.id.btn_cool_down);
    }

    /**
     * The framework calls this only when the view itself is inflated from XML, not when it is
     * created in code. The children are already bound by the constructor, so the view fields are
     * set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        desText.setText(getResources().getString(R.string.cpu_main_normal_des));
        coolDownButton.setVisibility(View.VISIBLE);
        updateTemp();
    }

    public void updateTemp() {
        // The temperature value and its unit are formatted separately by TempUtils and shown in
        // two text views.
        tempText.setText(TempUtils.getStringWithoutUnit(context, TempInfo.getInstance().getTemp()));
        unitText.setText(TempUtils.getUnitString(context));
    }

}
