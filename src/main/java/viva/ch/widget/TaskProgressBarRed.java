/*
 * The same arrow-and-percentage progress bar as the blue variant, built from the red layout and
 * ids. setMax feeds both the bar and the float used for the math. setProgress moves the arrow's
 * left margin to the filled end, sets the bar and writes the rounded percentage. Positions depend
 * on the bar's laid-out width and left edge, both 0 before layout.
 */
package viva.ch.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;

public class TaskProgressBarRed  extends RelativeLayout {
    private float PROGRESS_MAX;
    private ProgressBar mProgressBar = null;
    private TextView mProgressTxt = null;
    private ImageView mArrowImg = null;

    public TaskProgressBarRed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initArrowProgressBar(context);
    }

    public TaskProgressBarRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        initArrowProgressBar(context);
    }

    public TaskProgressBarRed(Context context) {
        super(context);
        initArrowProgressBar(context);
    }


    @SuppressLint("InflateParams")
	private void initArrowProgressBar(Context context) {
        LayoutInflater layoutInflate = LayoutInflater.from(context);
        View v = layoutInflate.inflate(R.layout.task_progress_bar_layout_for_red, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.task_downloadProgressId_red);
        mProgressTxt = (TextView) v.findViewById(R.id.task_progressTxtId_red);
        mArrowImg = (ImageView) v.findViewById(R.id.task_arrowImgId_red);
        addView(v);
    }

    /**
     * Call before setProgress. Each instance keeps its own max.
     */
    public void setMax(int max) {
        PROGRESS_MAX = max;
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        if (progress < PROGRESS_MAX) {
        	mArrowImg.setVisibility(View.VISIBLE);
        	RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();

        	// The arrow margin is the left edge plus width times the progress share, rounded up.
        	// For example, width 200, left 10, max 8 and progress 3 give 200/8*3 + 10 = 85.
        	int len = (int) (Math.ceil(mProgressBar.getWidth() / PROGRESS_MAX
        			* progress + mProgressBar.getLeft()));

        	layoutP.leftMargin = len;
        	mArrowImg.setLayoutParams(layoutP);
        } else {
        	mArrowImg.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutP = null;
            // This is true only when both progress and max are 0; the arrow then rests 3px right
            // of the bar's left edge.
            if (progress == PROGRESS_MAX && progress == 0 && PROGRESS_MAX == 0.0f) {
            	layoutP = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();
            	int len = (int) (Math.ceil(mProgressBar.getLeft() + 3));
            	layoutP.leftMargin = len;
            	mArrowImg.setLayoutParams(layoutP);
            } else {

            	layoutP = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();
            	// Progress equal to or past a nonzero max places the arrow 3px left of the bar's
            	// right end.
            	int len = (int) (Math.ceil(mProgressBar.getWidth() + mProgressBar.getLeft() - 3));
            	layoutP.leftMargin = len;
            	mArrowImg.setLayoutParams(layoutP);
            }

        }
        mProgressBar.setProgress(progress);

        // The share is a float quotient that is scaled and rounded half to even, so 3/8 becomes
        // 37.5 and then 38%. Progress past max can show over 100%. With 0/0 the result is NaN, and
        // the int cast gives 0%.
        double temp = Math.rint((double) (progress / PROGRESS_MAX) * 100.0);


        int n = (int) temp;
        mProgressTxt.setText(n + "%");
    }

}
